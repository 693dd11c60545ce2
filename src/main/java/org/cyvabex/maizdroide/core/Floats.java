/*
 * Converts loosely typed values to float; for example, a Double 19.5 and the text "19.5" both give
 * 19.5f.
 */
package org.cyvabex.maizdroide.core;

public class Floats {

    /**
     * A Number or a numeric String, as JSON gives coordinates. Anything else throws.
     */
    public static float extractor(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return Float.parseFloat((String) value);
    }
}
