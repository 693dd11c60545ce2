/*
 * Receiver bound to a notifications menu screen. On each broadcast it reloads the saved badge
 * counts, writes the reminder count into the first menu row and the notice count into the second,
 * then redraws the list. It then asks the badge service to refresh the launcher icon total.
 */
package com.bralevio.toyotoshi.receiver;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.bralevio.toyotoshi.NotificationsMenuActivity;
import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.model.Badge;
import com.bralevio.toyotoshi.service.Servicer;
import com.bralevio.toyotoshi.view.adapters.NotifMenuAdapter;

import org.cyvabex.maizdroide.receiver.BaseReceiver;

public class BadgeUpdater extends BaseReceiver {

    private final static String ACTION = "com.bralevio.toyotoshi.BADGE_UPDATER";

    private final NotificationsMenuActivity activity;

    public BadgeUpdater(NotificationsMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Counts are read fresh on every broadcast, so the receiver holds no state of its own
        // beyond the activity.
        Badge badge = Badge.restore(context);

        ListView list = (ListView) activity.findViewById(R.id.list);
        if (list != null) {
            NotifMenuAdapter adapter = (NotifMenuAdapter) list.getAdapter();
            if (adapter != null) {
                // Row order is fixed: index 0 must be the reminder entry and index 1 the notice
                // entry, or each count lands on the wrong row.
                adapter.getItem(0).setCounter(badge.getReminder());
                adapter.getItem(1).setCounter(badge.getNotice());
                adapter.notifyDataSetChanged();
            }
        }

        // This runs even when the list or adapter is missing, so the icon badge is refreshed
        // whatever state the screen is in.
        Servicer.with(context).globalBadges();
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
