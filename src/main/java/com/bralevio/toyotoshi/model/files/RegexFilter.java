/*
 * Accepts files whose bare name, not full path, contains a match of the given regular expression;
 * any anchoring must be written into the pattern.
 */
package com.bralevio.toyotoshi.model.files;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class RegexFilter implements FileFilter {

    final Pattern pattern;

    public RegexFilter(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    @Override
    public boolean accept(File pathname) {
        return pattern.matcher(pathname.getName()).find();
    }
}
