/*
 * Sends broadcasts that tell the badge, notice and reminder receivers to refresh. Each receiver is
 * built with null only to read its action string, which becomes the intent's action before
 * sending.
 */
package com.bralevio.toyotoshi.broadcaster;

import android.content.Context;
import android.content.Intent;

import com.bralevio.toyotoshi.model.Notice;
import com.bralevio.toyotoshi.model.Reminder;
import com.bralevio.toyotoshi.receiver.BadgeUpdater;
import com.bralevio.toyotoshi.receiver.NoticesUpdater;
import com.bralevio.toyotoshi.receiver.ReminderUpdater;

public class Broadcaster {

    public static BroadcasterImpl with(Context context) {
        return new BroadcasterImpl(context);
    }

    public static class BroadcasterImpl {

        /**
         * One intent is reused by every call on the same instance, so an id extra put by
         * updateNotices or updateReminders stays on later broadcasts from that instance.
         */
        private final Intent intent;
        private final Context context;

        public BroadcasterImpl(Context context) {
            this.intent = new Intent();
            this.context = context;
        }

        public void updateBadges() {
            BadgeUpdater badger = new BadgeUpdater(null);
            intent.setAction(badger.provideAction());
            context.sendBroadcast(intent);
        }

        public void updateNotices(Notice notice) {
            NoticesUpdater noticesUpdater = new NoticesUpdater(null);
            // The notice's id goes out as a long under Notice.id.
            intent.putExtra("Notice.id", notice.getId());
            intent.setAction(noticesUpdater.provideAction());
            context.sendBroadcast(intent);
        }

        public void updateReminders(Reminder reminder) {
            ReminderUpdater remindersUpdater = new ReminderUpdater(null);
            intent.putExtra("Reminder.id", reminder.getId());
            intent.setAction(remindersUpdater.provideAction());
            context.sendBroadcast(intent);
        }
    }

}
