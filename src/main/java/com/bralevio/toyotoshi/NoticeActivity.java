/*
 * Lists stored notices and, when opened with a notice id, pops that notice up over the list. Every
 * resume treats the notices as seen. It empties the stored notice notifications, cancels the
 * notice notification group, zeroes the notice badge and broadcasts a badge update. The list
 * adapter is built on the first resume only, and the empty-state view is hidden once the adapter
 * has items. provideReceivers supplies a NoticesUpdater receiver, and visible tracks whether the
 * screen is between onResume and onPause.
 */
package com.bralevio.toyotoshi;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevio.toyotoshi.alert.NoticeInternal;
import com.bralevio.toyotoshi.broadcaster.Broadcaster;
import com.bralevio.toyotoshi.config.Hardcode;
import com.bralevio.toyotoshi.config.SqliteVersion;
import com.bralevio.toyotoshi.model.Badge;
import com.bralevio.toyotoshi.model.Notice;
import com.bralevio.toyotoshi.model.NoticeNotification;
import com.bralevio.toyotoshi.notifier.Notifier;
import com.bralevio.toyotoshi.receiver.NoticesUpdater;
import com.bralevio.toyotoshi.view.adapters.NoticeAdapter;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.BroadcastApp;
import org.cyvabex.maizdroide.db.Sqlite;
import org.cyvabex.maizdroide.receiver.BaseReceiver;

public class NoticeActivity extends AppActivity implements BroadcastApp {

    /**
     * Intent extra key; the id travels as a string and is parsed to a long.
     */
    public static final String NOTICE_ID = "Notice.id";
    private ListView list;
    private ArrayList<BaseReceiver> receivers;
    /**
     * True between onResume and onPause; read through isVisible.
     */
    private boolean visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        removeTitleBar();
        setContentView(R.layout.notice_activity);

        labelStyle((TextView) findViewById(R.id.title));

        findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }
        );

        list = (ListView) findViewById(R.id.list);

        popup();
    }

    private void popup() {
        String noticeId = getIntent().getStringExtra(NOTICE_ID);
        if (noticeId != null) {
            // Long.parseLong throws NumberFormatException for text that isn't a number; zero and
            // negative ids are skipped below.
            long id = Long.parseLong(noticeId);
            if (id > 0) {
                SqliteVersion version = SqliteVersion.with(this);

                Notice notice = new Notice(version, this);
                // The popup shows only when findById reports a match.
                if (notice.findById(id)) {
                    NoticeInternal popup = new NoticeInternal(notice, this);
                    popup.display();
                }
            }
        }
    }

    /**
     * Resets only the notice count in the stored badge, persists it, then broadcasts so listeners
     * refresh their badges.
     */
    public void clearBadges() {
        Badge badge = Badge.restore(this);

        badge.setNotice(0);
        badge.persist(this);

        Broadcaster
            .with(this)
            .updateBadges();
    }

    /**
     * Calls truncate on the stored notice notifications and cancels the system notifications in
     * the notice group.
     */
    public void dismissNotification() {
        SqliteVersion version = SqliteVersion.with(this);
        NoticeNotification pushNotification = new NoticeNotification(version, this);

        pushNotification.truncate();

        Notifier
            .with(this)
            .setGroup("Group.notice")
            .cancel();
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        dismissNotification();
        clearBadges();

        // The adapter is set once; later resumes keep the existing list rather than querying
        // again.
        if (list.getAdapter() == null) {
            populateList();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    private void populateList() {
        SqliteVersion version = SqliteVersion.with(this);

        Notice notice = new Notice(version, this);

        NoticeAdapter adapter = new NoticeAdapter(this, notice.findItems());
        list.setAdapter(adapter);

        removeEmpty();
    }

    protected void labelStyle(TextView label) {
        Typeface typeface = Typeface.createFromAsset(
                getAssets(), "fonts/Roboto-Medium.ttf"
        );

        label.setTypeface(typeface);
    }

    @Override
    public String getActivityName() {
        return this.getClass().getCanonicalName();
    }

    @Override
    public ArrayList<BaseReceiver> provideReceivers() {
        // Built lazily once, so every call returns the same list and the same NoticesUpdater.
        if (receivers == null) {
            receivers = new ArrayList<>();

            receivers.add(new NoticesUpdater(this));
        }

        return receivers;
    }

    /**
     * Hides the empty view when the adapter holds at least one item; it never shows the view
     * again, and with no adapter it does nothing.
     */
    public void removeEmpty() {
        NoticeAdapter adapter = (NoticeAdapter) list.getAdapter();

        if (adapter == null) { return; }

        if (adapter.getCount() > 0) {
            findViewById(R.id.empty).setVisibility(View.GONE);
        }
    }

    @Override
    protected ArrayList<Sqlite> getDatabaseModels() {
        return null;
    }

    @Override
    protected String getDatabaseName() {
        return "toyotoshi";
    }

    @Override
    protected int getDatabaseVersion() {
        return Hardcode.DATABASE_VERSION;
    }

    @Override
    public String getLogcatLegend() {
        return "TOYOTOSHI";
    }

    @Override
    public boolean isLogcatEnabled() {
        return false;
    }
}
