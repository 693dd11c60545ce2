/*
 * Wraps one app-private SharedPreferences file, chosen by name in with, for storing and reading
 * int values.
 */
package org.cyvabex.maizdroide.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file.
 */
public class Persistent {

    private final SharedPreferences preferences;

    private Persistent(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static Persistent with(Context context, String file) {
        return new Persistent(context.getSharedPreferences(file, Context.MODE_PRIVATE));
    }

    public void write(String key, int value) {
        // commit writes to disk before returning, which blocks the caller; its success flag is not
        // checked.
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * 0 when nothing is stored under key.
     */
    public int readInt(String key) {
        // SharedPreferences throws ClassCastException if the key holds a value that is not an int.
        return preferences.getInt(key, 0);
    }
}
