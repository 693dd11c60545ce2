/*
 * Receiver tied to the reminders screen. When a broadcast names a reminder id, it loads that
 * reminder through the SQLite-backed model and puts it at the top of the shown list. Nothing
 * changes if the list view, its adapter, the id or the lookup is missing. If the screen is
 * visible, the new reminder counts as already seen, so the notification is dismissed and the
 * badges are cleared.
 */
package com.bralevio.toyotoshi.receiver;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.ReminderActivity;
import com.bralevio.toyotoshi.config.SqliteVersion;
import com.bralevio.toyotoshi.model.Reminder;
import com.bralevio.toyotoshi.view.adapters.ReminderAdapter;
import com.bralevio.toyotoshi.view.items.ReminderItem;

import java.util.ArrayList;

import org.cyvabex.maizdroide.receiver.BaseReceiver;

public class ReminderUpdater extends BaseReceiver {

    private final static String ACTION = "com.bralevio.toyotoshi.REMINDER_UPDATER";

    /**
     * Intent extra key that senders must use for the reminder id, read as a long.
     */
    public final static String REMINDER_ID = "Reminder.id";

    private final ReminderActivity activity;

    public ReminderUpdater(ReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        if (list != null) {
            ReminderAdapter adapter = (ReminderAdapter) list.getAdapter();
            if (adapter != null) {
                SqliteVersion version = SqliteVersion.with(context);
                Reminder reminder = new Reminder(version, context);

                long reminderId = intent.getLongExtra(REMINDER_ID, 0);
                // The id defaults to 0 when the extra is absent, and only positive ids are looked
                // up; the boolean from findById gates the insert, and the same object is then
                // wrapped into a row item.
                if (reminderId > 0 && reminder.findById(reminderId)) {
                    ReminderItem item = new ReminderItem(reminder);

                    ArrayList<ReminderItem> items = adapter.getItems();

                    // Index 0 puts the newest reminder first; the adapter reads this same list, so
                    // notifyDataSetChanged is enough to show it.
                    items.add(0, item);
                    adapter.notifyDataSetChanged();
                    // The empty-state view is dropped because the list now has at least one entry.
                    activity.removeEmpty();

                    if (activity.isVisible()) {
                        activity.dismissNotification();
                        activity.clearBadges();
                    }
                }
            }
        }
    }

    @Override
    public String provideAction() {
        return ACTION;
    }

    @Override
    public boolean unregisterOnPause() {
        return false;
    }
}
