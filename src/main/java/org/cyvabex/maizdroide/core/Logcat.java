/*
 * Gates Android logging behind one static switch and tag that every caller shares; calls made
 * while logging is disabled do nothing, and their messages are not kept for later.
 */
package org.cyvabex.maizdroide.core;

import android.util.Log;

/**
 * Writes to android.util.Log under LEGEND, only while ENABLED. AppActivity sets both on every
 * resume from the activity's own settings.
 */
public class Logcat {

    public static boolean ENABLED = false;
    public static String LEGEND = "Logcat";

    public static void debug(String message) {
        if (ENABLED) {
            Log.d(LEGEND, message);
        }
    }

    public static void exception(String message, Exception e) {
        if (ENABLED) {
            Log.e(LEGEND, message, e);
        }
    }
}
