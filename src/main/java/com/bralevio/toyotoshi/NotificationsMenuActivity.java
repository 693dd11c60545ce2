/*
 * Menu with two entries, reminders and notices, each showing its count from the stored Badge and
 * opening its activity. The list is built on the first resume only, so the counts reflect the
 * badge at that moment. A BadgeUpdater receiver is supplied through provideReceivers. Back from
 * the header button or the system button goes to MenuActivity.
 */
package com.bralevio.toyotoshi;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevio.toyotoshi.config.Hardcode;
import com.bralevio.toyotoshi.model.Badge;
import com.bralevio.toyotoshi.receiver.BadgeUpdater;
import com.bralevio.toyotoshi.view.adapters.NotifMenuAdapter;
import com.bralevio.toyotoshi.view.items.NotifMenuItem;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.BroadcastApp;
import org.cyvabex.maizdroide.db.Sqlite;
import org.cyvabex.maizdroide.receiver.BaseReceiver;

public class NotificationsMenuActivity extends AppActivity implements BroadcastApp {
    private String rawFormData;
    private boolean menuFlag = false;
    /**
     * Created lazily in provideReceivers and reused on later calls.
     */
    private ArrayList<BaseReceiver> receivers;

    @Override
    public ArrayList<BaseReceiver> provideReceivers() {
        if (receivers == null) {
            receivers = new ArrayList<>();

            receivers.add(new BadgeUpdater(this));
        }

        return receivers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rawFormData = getIntent().getStringExtra("FormData.FEED");

        removeTitleBar();
        setContentView(R.layout.notifications_menu_activity);

        labelStyle((TextView) findViewById(R.id.title));

        findViewById(R.id.back).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            }
        );
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Finishes this screen after starting MenuActivity, so back from the menu doesn't return here.
     */
    private void goBack() {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * menuFlag makes this run once per activity instance; later resumes keep the adapter and its
     * counts.
     */
    private void populateMenu() {
        if (menuFlag) {
            return;
        }
        menuFlag = true;

        // Each item gets the saved count for its own kind from the restored badge.
        Badge badge = Badge.restore(this);

        NotifMenuItem reminders = new NotifMenuItem(
            getString(R.string.reminder),
            R.drawable.reminder_icon,
            ReminderActivity.class,
            badge.getReminder()
        );

        NotifMenuItem notices = new NotifMenuItem(
            getString(R.string.notices),
            R.drawable.notice_icon,
            NoticeActivity.class,
            badge.getNotice()
        );

        ArrayList<NotifMenuItem> items = new ArrayList<>();

        items.add(reminders);
        items.add(notices);

        NotifMenuAdapter adapter = new NotifMenuAdapter(this, items);

        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        populateMenu();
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
