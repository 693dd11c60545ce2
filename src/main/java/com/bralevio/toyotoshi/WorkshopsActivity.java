/*
 * Shows a list of workshops built from form data saved earlier on the device. On each onResume it
 * restores that data once and keeps its JSON form, sending the user to the splash screen when
 * nothing can be restored. It then fills the list a single time per instance from the branches
 * whose status is set. The rawFormData and formData fields carry the restored data from
 * loadRawFormData to populateMenu, and menuFlag stops a second build.
 */
package com.bralevio.toyotoshi;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevio.toyotoshi.config.Hardcode;
import com.google.gson.Gson;
import com.bralevio.toyotoshi.model.beans.Branch;
import com.bralevio.toyotoshi.view.adapters.WorkshopsAdapter;
import com.bralevio.toyotoshi.view.items.WorkshopItem;
import com.bralevio.toyotoshi.webapi.FormData;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.db.Sqlite;

public class WorkshopsActivity extends AppActivity {

    private boolean menuFlag;
    private String rawFormData;
    private FormData formData;

    /**
     * The list starts unbuilt; populateMenu sets the flag once branches have been extracted.
     */
    public WorkshopsActivity() {
        this.menuFlag = false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        removeTitleBar();
        setContentView(R.layout.workshops_activity);
        styles();
    }

    @Override
    public void onBackPressed() {
        // Back always opens the menu screen and closes this one, instead of returning to whatever
        // was below it on the stack.
        startActivity(new Intent(this, MenuActivity.class));
        finish();
    }

    /**
     * Restores only while rawFormData is still null, so later resumes reuse the first result; the
     * JSON string is kept only for the debug log.
     */
    private void loadRawFormData() {
        if (this.rawFormData == null) {
            Gson gson = new Gson();
            this.formData = FormData.restore(this);
            this.rawFormData = this.formData == null ? null : gson.toJson(this.formData.getData());
            // Reset
            if (this.rawFormData == null) {
                reset();
            } else {
                Logcat.debug("FormData: " + this.rawFormData);
            }
        }
    }

    /**
     * Used whenever the needed data is missing: opens the splash screen with this screen's name in
     * the BounceBack extra and finishes this activity.
     */
    private void reset() {
        Intent intent = new Intent(this, SplashActivity.class);
        // INTENT EXTRAS
        intent.putExtra("Activity.BounceBack", "Workshops");
        startActivity(intent);
        finish();
    }

    /**
     * Fills the workshop list with the active branches, only once.
     */
    private void populateMenu() {
        ArrayList<Branch> branches;
        // onResume runs on every return to this screen. The flag makes sure the list is built only
        // once per instance; without form data the screen has gone back to the splash.
        if (this.menuFlag || this.formData == null) {
            return;
        }
        // Extract branches
        branches = Branch.extractBranches(this.formData.getData());
        // A null result is treated like missing form data; returning before the flag is set leaves
        // the list unbuilt.
        if (branches == null) {
            reset();
            return;
        }
        this.menuFlag = true;
        // Update the list
        ArrayList<WorkshopItem> items = new ArrayList<WorkshopItem>();
        for (Branch branch : branches) {
            if (! branch.isStatus()) {
                continue;
            }
            // Both lists of numbers are copied into the item, each number passed as both of the
            // two arguments.
            WorkshopItem item = new WorkshopItem(branch.getName(), branch.getAddress());
            // Phonenumbers
            ArrayList<String> phones = branch.getTelephones();
            ArrayList<String> appointmentPhones = branch.getAppointmentTelephones();
            for (String number : phones) {
                item.addPhonenumber(number, number);
            }
            for (String number : appointmentPhones) {
                item.addAppointmentPhonenumber(number, number);
            }
            items.add(item);
        }
        WorkshopsAdapter adapter = new WorkshopsAdapter(this, items);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
    }

    private void styles() {
        titleStyle();
    }

    private void titleStyle() {
        TextView title;
        Typeface typeface;
        title = (TextView) findViewById(R.id.title);
        // The title view may be absent from the layout, in which case no font is loaded.
        if (title != null) {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            title.setTypeface(typeface);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: populateMenu reads the formData field that loadRawFormData fills.
        loadRawFormData();
        populateMenu();
    }

    @Override
    public boolean isLogcatEnabled() {
        return false;
    }

    @Override
    public String getLogcatLegend() {
        return "TOYOTOSHI";
    }

    @Override
    public String getActivityName() {
        return this.getClass().getCanonicalName();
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
    protected ArrayList<Sqlite> getDatabaseModels() {
        return null;
    }

}
