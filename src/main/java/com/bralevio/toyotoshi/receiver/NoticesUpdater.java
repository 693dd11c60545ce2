/*
 * Receiver tied to the notices screen. When a broadcast carries a notice id, it loads that notice
 * through the SQLite-backed model and puts it at the top of the shown list. Nothing changes if the
 * list view, its adapter, the id or the lookup is missing. If the screen is visible, the new
 * notice counts as already seen, so the notification is dismissed and the badges are cleared.
 */
package com.bralevio.toyotoshi.receiver;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.bralevio.toyotoshi.NoticeActivity;
import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.config.SqliteVersion;
import com.bralevio.toyotoshi.model.Notice;
import com.bralevio.toyotoshi.view.adapters.NoticeAdapter;
import com.bralevio.toyotoshi.view.items.NoticeItem;

import java.util.ArrayList;

import org.cyvabex.maizdroide.receiver.BaseReceiver;

public class NoticesUpdater extends BaseReceiver {

    private final static String ACTION = "com.bralevio.toyotoshi.NOTICES_UPDATER";

    /**
     * Intent extra key that senders must use for the notice id, read as a long.
     */
    public final static String NOTICE_ID = "Notice.id";

    private final NoticeActivity activity;

    public NoticesUpdater(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        if (list != null) {
            NoticeAdapter adapter = (NoticeAdapter) list.getAdapter();
            if (adapter != null) {
                SqliteVersion version = SqliteVersion.with(context);
                Notice notice = new Notice(version, context);

                long noticeId = intent.getLongExtra(NOTICE_ID, 0);
                // The id defaults to 0 when the extra is absent, and only positive ids are looked
                // up; the boolean from findById gates the insert, and the same object is then
                // wrapped into a row item.
                if (noticeId > 0 && notice.findById(noticeId)) {
                    NoticeItem item = new NoticeItem(notice);

                    ArrayList<NoticeItem> items = adapter.getItems();

                    // Index 0 puts the newest notice first; the adapter reads this same list, so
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
