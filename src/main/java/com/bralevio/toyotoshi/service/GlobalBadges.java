/*
 * Background service that reads the saved badge counts and sets the launcher icon badge through
 * ShortcutBadger to the reminder count plus the notice count. When that sum is zero or less, the
 * badge is removed. Each start does one read and one update.
 */
package com.bralevio.toyotoshi.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.bralevio.toyotoshi.model.Badge;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GlobalBadges extends IntentService {

    private final static String NAME = GlobalBadges.class.getCanonicalName();

    public GlobalBadges() {
        super(NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        Badge badge = Badge.restore(context);
        update(context, badge);
    }

    private void update(Context context, Badge badge) {
        // For example, 3 reminders and 2 notices show 5, while 0 and 0 remove the badge.
        int badges = badge.getReminder() + badge.getNotice();

        if (badges > 0) {
            ShortcutBadger.with(context).count(badges);
        } else {
            ShortcutBadger.with(context).remove();
        }
    }
}
