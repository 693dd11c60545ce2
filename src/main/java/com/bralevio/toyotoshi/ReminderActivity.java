/*
 * Shows the stored reminders in a list and, when it is started with a reminder id in its intent,
 * pops that reminder up at once. Each resume marks the screen visible, empties the stored reminder
 * notifications, cancels the reminder notification group, and zeroes the reminder badge count
 * before broadcasting a badge update. The list adapter is built only on the first resume.
 * isVisible reports whether the screen is between onResume and onPause, and provideReceivers hands
 * out a single ReminderUpdater bound to this activity.
 */
package com.bralevio.toyotoshi;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevio.toyotoshi.alert.ReminderInternal;
import com.bralevio.toyotoshi.broadcaster.Broadcaster;
import com.bralevio.toyotoshi.config.Hardcode;
import com.bralevio.toyotoshi.config.SqliteVersion;
import com.bralevio.toyotoshi.model.Badge;
import com.bralevio.toyotoshi.model.Reminder;
import com.bralevio.toyotoshi.model.ReminderNotification;
import com.bralevio.toyotoshi.notifier.Notifier;
import com.bralevio.toyotoshi.receiver.ReminderUpdater;
import com.bralevio.toyotoshi.view.adapters.ReminderAdapter;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.BroadcastApp;
import org.cyvabex.maizdroide.db.Sqlite;
import org.cyvabex.maizdroide.receiver.BaseReceiver;

public class ReminderActivity extends AppActivity implements BroadcastApp{

    /**
     * Intent extra key. popup reads it with getStringExtra and parses it to a long, so callers
     * must put the id as a decimal string.
     */
    public static final String REMINDER_ID = "Reminder.id";

    private ListView list;
    /**
     * Built lazily by provideReceivers and reused afterwards, so repeated calls return the same
     * one-element list.
     */
    private ArrayList<BaseReceiver> receivers;
    /**
     * Set in onResume and cleared in onPause; read through isVisible.
     */
    private boolean visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        removeTitleBar();
        setContentView(R.layout.reminder_activity);
        labelStyle((TextView) findViewById(R.id.title));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        list = findViewById(R.id.list);

        // popup runs only from onCreate, so a reminder pops up once per activity creation, not on
        // every resume.
        popup();
    }

    private void popup() {
        String idString = getIntent().getStringExtra(REMINDER_ID);
        if (idString != null) {
            // Long.parseLong accepts only a decimal number; ids of zero or below are ignored and
            // nothing pops up.
            long id = Long.parseLong(idString);
            if (id > 0) {
                SqliteVersion db = SqliteVersion.with(this);
                Reminder reminder = new Reminder(db, this);
                // The reminder is displayed only when findById reports success for this id.
                if (reminder.findById(id)) {
                    new ReminderInternal(reminder, this).display();
                }
            }
        }
    }

    public void clearBadges() {

        Badge badge = Badge.restore(this);
        // The zero is persisted before the broadcast, so anything that restores the badge after
        // updateBadges sees the cleared count.
        badge.setReminder(0);
        badge.persist(this);

        Broadcaster.with(this).updateBadges();
    }

    public void dismissNotification() {

        SqliteVersion db = SqliteVersion.with(this);
        // Stored reminder notifications are emptied first, then the reminder notification group is
        // cancelled.
        new ReminderNotification(db, this).truncate();

        Notifier.with(this)
                .setGroup("Group.reminder")
                .cancel();
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Back always opens MenuActivity and finishes this screen, whichever screen launched it.
     */
    private void goBack() {
        startActivity(new Intent(this, MenuActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        visible = true;
        dismissNotification();
        clearBadges();

        // The adapter is set once; later resumes keep the existing list instead of reloading it
        // from the database.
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
        SqliteVersion db = SqliteVersion.with(this);
        Reminder reminder = new Reminder(db, this);
        ReminderAdapter adapter = new ReminderAdapter(this, reminder.findItems());
        list.setAdapter(adapter);
        // Must run after setAdapter, because removeEmpty inspects the list's adapter.
        removeEmpty();
    }

    protected void labelStyle(TextView label) {
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Medium.ttf");
        label.setTypeface(font);
    }

    @Override
    public String getActivityName() {
        return getClass().getCanonicalName();
    }

    @Override
    public ArrayList<BaseReceiver> provideReceivers() {
        if (receivers == null) {
            receivers = new ArrayList<BaseReceiver>();
            receivers.add(new ReminderUpdater(this));
        }
        return receivers;
    }

    /**
     * Only ever hides the empty view: it is set to GONE when the adapter has at least one row, and
     * with zero rows it stays as the layout defines it.
     */
    public void removeEmpty() {
        ReminderAdapter adapter = (ReminderAdapter) list.getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            findViewById(R.id.empty).setVisibility(View.GONE);
        }
    }

    @Override
    protected ArrayList<Sqlite> getDatabaseModels() {
        // This screen registers no database models of its own.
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
