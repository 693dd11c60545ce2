/*
 * Holds the unread counts for notices and reminders and saves or loads them as two ints in the
 * badges store through Persistent.
 */
package com.bralevio.toyotoshi.model;

import android.content.Context;

import org.cyvabex.maizdroide.config.Persistent;
import org.cyvabex.maizdroide.core.Logcat;

public class Badge {

    private static final String NOTICE_KEY = "Badge.notice";
    private static final String REMINDER_KEY = "Badge.reminder";
    private static final String BADGE_FILE = "badges";

    private int notice = 0, reminder = 0;

    public Badge(int notice, int reminder) {
        this.notice = notice;
        this.reminder = reminder;
    }

    /**
     * Starts both counts at 0, which is the value restore falls back to.
     */
    public Badge() {
        this(0, 0);
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getReminder() {
        return reminder;
    }

    public void setReminder(int reminder) {
        this.reminder = reminder;
    }

    /**
     * Each key is written through its own Persistent.with call, notice first.
     */
    public void persist(Context context) {

        Persistent.with(context, BADGE_FILE).write(NOTICE_KEY, notice);
        Persistent.with(context, BADGE_FILE).write(REMINDER_KEY, reminder);

    }

    /**
     * Both reads finish before any setter runs. If either read throws, the returned badge keeps 0
     * for both counts rather than a mix.
     */
    public static Badge restore(Context context) {
        final Badge badge = new Badge();
        try {
            int notice = Persistent.with(context, BADGE_FILE).readInt(NOTICE_KEY);
            badge.setReminder(Persistent.with(context, BADGE_FILE).readInt(REMINDER_KEY));
            badge.setNotice(notice);
        } catch (Exception e) {
            Logcat.exception("Exception @ Badge::restore()", e);
        }

        return badge;
    }

}
