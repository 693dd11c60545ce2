/*
 * Main menu listing four entries (schedule, workshops, reminders and notices), each opening its
 * own activity. Form data may arrive as a JSON string extra. Otherwise onResume restores it, and
 * with neither it restarts at the splash screen. Each resume then builds the list once. When the
 * intent carries a POSTER_DONE flag of 1, it also shows a confirmation dialog and clears the flag
 * so the dialog appears only once.
 */
package com.bralevio.toyotoshi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevio.toyotoshi.config.Hardcode;
import com.google.gson.Gson;
import com.bralevio.toyotoshi.view.adapters.MenuAdapter;
import com.bralevio.toyotoshi.view.items.MenuItem;
import com.bralevio.toyotoshi.webapi.FormData;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.db.Sqlite;

public class MenuActivity extends AppActivity {
    /**
     * Form data JSON from the FormData.FEED extra or from a restore; null means none was found.
     */
    private String rawFormData;
    /**
     * Set on first population so later resumes keep the existing adapter.
     */
    private boolean menuFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra gives null when the extra is absent, which leaves the restore to
        // rawFormDataFallback.
        rawFormData = getIntent().getStringExtra("FormData.FEED");

        removeTitleBar();
        setContentView(R.layout.menu_activity);
    }

    private void populateMenu() {
        if (menuFlag) { return; }
        menuFlag = true;

        MenuItem schedule = new MenuItem(
            getString(R.string.schedule),
            R.drawable.calendar_icon,
            PersonalDataActivity.class
        );

        MenuItem workshops = new MenuItem(
            getString(R.string.workshops),
            R.drawable.workshop_icon,
            WorkshopsActivity.class
        );

        MenuItem reminders = new MenuItem(
            getString(R.string.reminders),
            R.drawable.reminder_icon,
            ReminderActivity.class
        );

        MenuItem notices = new MenuItem(
            getString(R.string.notices),
            R.drawable.notice_icon,
            NoticeActivity.class
        );

        // The order of this list is the order shown in the menu.
        ArrayList<MenuItem> items = new ArrayList<>();

        items.add(schedule);
        items.add(workshops);
        items.add(reminders);
        items.add(notices);

        MenuAdapter adapter = new MenuAdapter(this, items);

        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before populating; finish does not stop this method, so the menu is still built
        // even after the splash screen is started.
        rawFormDataFallback();
        populateMenu();
        showPosterDone();
    }

    private void showPosterDone() {
        // getInt returns 0 for a missing key, so only an explicit 1 shows the popup.
        Bundle params = getIntent().getExtras();
        int poster_done = 0;

        if (params != null) {
            poster_done = params.getInt("POSTER_DONE");
            if (poster_done == 1) {
                // Clearing the extra on the activity's own intent keeps later resumes from showing
                // the popup again.
                getIntent().removeExtra("POSTER_DONE");
                showPosterDonePopup();
            }
        }
    }

    private void showPosterDonePopup() {
        Logcat.debug("PosterDone show popup!");

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.donedialog);
        // Not cancelable, so back presses and outside taps don't close it; only the accept label
        // does.
        dialog.setCancelable(false);

        dialogStyle(dialog);

        dialog.show();

        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Widens the shown dialog's window to the full width of its parent.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(attributes);
    }

    private void dialogStyle(final Dialog dialog) {
        TextView accept = (TextView) dialog.findViewById(R.id.accept);
        labelStyle((TextView) dialog.findViewById(R.id.done_caption_1));
        labelStyle((TextView) dialog.findViewById(R.id.done_caption_2));
        labelStyle(accept);

        accept.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            }
        );
    }

    protected void labelStyle(TextView label) {
        Typeface typeface = Typeface.createFromAsset(
                getAssets(), "fonts/Roboto-Medium.ttf"
        );

        label.setTypeface(typeface);
    }

    @Override
    public void onBackPressed() {
        // Back closes the menu without starting another screen.
        finish();
    }

    /**
     * Restores form data only when none came with the intent; if it is still null, opens
     * SplashActivity and finishes.
     */
    private void rawFormDataFallback() {
        if (rawFormData == null) {
            Gson gson = new Gson();
            FormData formData = FormData.restore(this);
            rawFormData = formData == null ? null : gson.toJson(formData.getData());
        }

        if (rawFormData == null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            Logcat.debug("FormData From Feed: "+ rawFormData);
        }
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
