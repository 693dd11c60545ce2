/*
 * Builds and checks file names of the form prefix-id-suffix inside the activity's internal files
 * directory. The craftFileName overloads produce the names, and craftPath places them under the
 * canonical files directory. exists and getList use those results to test for one file or to find
 * every file sharing a prefix and id. Methods that canonicalize the directory return null when
 * canonicalization throws IOException.
 */
package com.bralevio.toyotoshi.model.files;

import java.io.File;
import java.io.IOException;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Logcat;

public class Manager {

    private AppActivity activity;

    public Manager(AppActivity activity) {
        this.activity = activity;
    }

    public boolean exists(String prefix, int id, String suffix) {
        String path = craftPath(prefix, id, suffix);
        File f = new File(path);
        // A zero-length file counts as absent, so a file that was created but never written is
        // reported as missing.
        return f.exists() && !(f.length() <= 0);
    }

    /**
     * Example: prefix "photo", id 12 and suffix "a.jpg" give "photo-12-a.jpg".
     */
    public String craftFileName(String prefix, int id, String suffix) {
        return new StringBuilder(prefix)
                .append("-")
                .append(String.valueOf(id))
                .append("-")
                .append(suffix)
                .toString();
    }

    /**
     * Ends with a dash, e.g. "photo-12-", so as a name prefix it matches id 12 but not id 123.
     */
    public String craftFileName(String prefix, int id) {
        return new StringBuilder(prefix)
                .append("-")
                .append(String.valueOf(id))
                .append("-")
                .toString();
    }

    public String craftPath(String prefix, int id) {
        try {
            return new StringBuilder(
                    activity.getFilesDir().getCanonicalPath()
            ).append("/")
             .append(this.craftFileName(prefix, id))
             .toString();
        } catch (IOException e) {
            Logcat.exception("IOException @ Manager::craftPath()", e);
        }
        return null;
    }

    public String craftPath(String prefix, int id, String suffix) {
        try {
            return new StringBuilder(
                    activity.getFilesDir().getCanonicalPath()
            ).append("/")
                    .append(this.craftFileName(prefix, id, suffix))
                    .toString();
        } catch (IOException e) {
            Logcat.exception("IOException @ Manager::craftPath()", e);
        }
        return null;
    }

    /**
     * Unlike craftPath, this does not canonicalize, so it cannot fail with IOException but may
     * give a different string for the same file when links are involved.
     */
    public String getAbsolutePath(String filename) {
        File file = new File(activity.getFilesDir(), filename);
        return file.getAbsolutePath();
    }

    /**
     * Lists files whose names start with "prefix-id-". Returns null on IOException.
     */
    public File[] getList(String prefix, int id) {
        try {
            final String filename = craftFileName(prefix, id);
            File dir = new File(activity.getFilesDir().getCanonicalPath());
            // The name goes into the pattern unquoted, so regex metacharacters in prefix keep
            // their regex meaning; the leading ^ ties the match to the start of the file name.
            RegexFilter filter = new RegexFilter( "^" + filename);
            // File.listFiles returns null if the directory cannot be read.
            return dir.listFiles(filter);
        } catch (IOException e) {
            Logcat.exception("IOException @ Manager::getList()", e);
        }
        return null;
    }
}
