/*
 * Base for the form screens: it loads the stored form data, builds the screen, and keeps each
 * input field's value in config across pauses. onCreate sets the layout, loads the form data, then
 * calls the subclass hooks styles(), linksBinding() and getFields(), in that order. The returned
 * fields are saved in onPause and put back in onResume under keys built from FIELD_PREFIX and the
 * field name. getFieldValue reads those same keys, which is how ConfirmActivity sees what other
 * screens saved. When no form data can be restored, reset() sends the user to the splash screen.
 */
package com.bralevio.toyotoshi;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevio.toyotoshi.config.Hardcode;
import com.google.gson.Gson;
import com.bralevio.toyotoshi.view.adapters.SpinnerAdapter;
import com.bralevio.toyotoshi.view.forms.fields.Field;
import com.bralevio.toyotoshi.view.items.SpinnerItem;
import com.bralevio.toyotoshi.webapi.FormData;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.db.Sqlite;

public abstract class FormActivity extends AppActivity {

    /**
     * Joined with "::" and a field name to build config keys, so the field email is stored under
     * "FormField::email".
     */
    private static final String FIELD_PREFIX = "FormField";
    private ArrayList<Field> fields;
    /**
     * JSON text of the restored data; a non-null value means loading already ran for this
     * instance, which loadRawFormData checks before doing the work again.
     */
    private String rawFormData;
    private FormData formData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        removeTitleBar();

        // The layout must be set before styles() and linksBinding(), since both look up views by
        // id.
        setContentView(getLayout());

        // Form data is loaded before styles(), because subclass fill code calls getFormData().
        // Without it the screen has gone back to the splash, and builds nothing.
        loadRawFormData();
        if (formData == null) {
            return;
        }

        styles();

        linksBinding();

        fields = getFields();

    }

    protected void scrollTop(ScrollView scrollView) {
        scrollView.fullScroll(View.FOCUS_UP);
    }

    protected void scrollDown(ScrollView scrollView) { scrollView.fullScroll(View.FOCUS_DOWN); }

    protected abstract void styles();

    protected abstract void linksBinding();

    protected abstract int getLayout();

    protected abstract ArrayList<Field> getFields();

    public FormData getFormData() { return formData; }

    /**
     * Fills the spinner through the project's SpinnerAdapter over the given items.
     */
    protected void spinnerStyle(Spinner spinner, ArrayList<SpinnerItem> data) {

        SpinnerAdapter adapter = new SpinnerAdapter(this, data);

        spinner.setAdapter(adapter);

    }

    /**
     * The style helpers differ only in the font asset they load: italic for links, medium for
     * labels, and regular for options, data and edit text.
     */
    protected void linkStyle(TextView linkView) {

        AssetManager assets = getAssets();
        Typeface tf = Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf");
        linkView.setTypeface(tf);

    }

    protected void optionStyle(TextView textView) {

        AssetManager assets = getAssets();
        Typeface tf = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf");
        textView.setTypeface(tf);

    }

    protected void labelStyle(TextView textView) {

        AssetManager assets = getAssets();
        Typeface tf = Typeface.createFromAsset(assets, "fonts/Roboto-Medium.ttf");
        textView.setTypeface(tf);

    }

    protected void dataStyle(TextView textView) {

        AssetManager assets = getAssets();
        Typeface tf = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf");
        textView.setTypeface(tf);

    }

    protected void editTextStyle(EditText editText) {

        AssetManager assets = getAssets();
        Typeface tf = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf");
        editText.setTypeface(tf);

    }

    /**
     * Each of the four tabs first gets the regular font and a listener that opens its screen and
     * finishes the current one. The tab given by selected, 1 to 4, then gets the light font and
     * loses its listener, so tapping the current tab does nothing. Any other number leaves all
     * four active.
     */
    protected void navStyles(int selected) {

        AssetManager assets = getAssets();
        Typeface regular = Typeface.createFromAsset(assets, "fonts/RobotoCondensed-Regular.ttf");
        Typeface light = Typeface.createFromAsset(assets, "fonts/RobotoCondensed-Light.ttf");

        TextView nav1 = (TextView) findViewById(R.id.nav1);
        TextView nav2 = (TextView) findViewById(R.id.nav2);
        TextView nav3 = (TextView) findViewById(R.id.nav3);
        TextView nav4 = (TextView) findViewById(R.id.nav4);

        nav1.setTypeface(regular);
        nav2.setTypeface(regular);
        nav3.setTypeface(regular);
        nav4.setTypeface(regular);

        // No cambio de vista yo mismo
        final AppActivity activity = this;

        nav1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PersonalDataActivity.class);
                startActivity(intent);
                finish();
            }
        });

        nav2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CarDataActivity.class);
                startActivity(intent);
                finish();
            }
        });

        nav3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ScheduleActivity.class);
                startActivity(intent);
                finish();
            }
        });

        nav4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ConfirmActivity.class);
                startActivity(intent);
                finish();
            }
        });

        switch(selected) {
            case 1:
                nav1.setTypeface(light);
                nav1.setOnClickListener(null);
                break;
            case 2:
                nav2.setTypeface(light);
                nav2.setOnClickListener(null);
                break;
            case 3:
                nav3.setTypeface(light);
                nav3.setOnClickListener(null);
                break;
            case 4:
                nav4.setTypeface(light);
                nav4.setOnClickListener(null);
                break;
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Saved values are put back each time the screen comes up, after super.onResume.
        restoreFields();

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Saving on every pause keeps values while the user moves between form screens, since each
        // tab change finishes the current screen.
        backupFields();

    }

    /**
     * Each field's extracted value is written under its key. A null extract writes nothing, so any
     * value stored earlier is kept, not cleared.
     */
    private void backupFields() {

        for(Field field : fields) {

            String name = field.getName();
            String key = getConfigKeyForField(name);
            String data = field.extract();

            Logcat.debug("Backuping FIELD '" + name + "', with KEY '" + key + "'");

            if(data != null) {
                Logcat.debug("Value:" + data);
                writeConfig(key, data);
            } else {
                Logcat.debug("Value not found!");
            }

        }

    }

    /**
     * A stored value is given to the field with setValue, then apply is called. Fields with no
     * stored value are left as they are.
     */
    private void restoreFields() {

        for(Field field : fields) {

            String name = field.getName();
            String key = getConfigKeyForField(name);
            String data = readConfig(key);

            Logcat.debug("Restoring FIELD '" + name + "', with KEY '" + key + "'");

            if(data != null) {
                Logcat.debug("Value:" + data);
                field.setValue(data);
                field.apply();
            } else {
                Logcat.debug("Value not found!");
            }

        }

    }

    public String getConfigKeyForField(String name) {
        return FIELD_PREFIX + "::" + name;
    }

    /**
     * Reads what backupFields stored under a field name, so a value saved by one form screen can
     * be read by another.
     */
    protected String getFieldValue(String name) {
        return readConfig(getConfigKeyForField(name));
    }

    /**
     * The rawFormData check makes this run at most once per instance. On success the data stays in
     * formData and its JSON is logged. On failure reset() starts the splash screen and finishes
     * this one, and onCreate then returns early.
     */
    private void loadRawFormData() {

        if (rawFormData != null) {
            return;
        }

        Gson gson = new Gson();
        formData = FormData.restore(this);
        // restore gives null when nothing fresh is stored.
        rawFormData = formData == null ? null : gson.toJson(formData.getData());

        if (rawFormData == null) {
            reset();
        } else {
            Logcat.debug("FormData: " + rawFormData);
        }

    }

    protected void reset() {
        reset(null);
    }

    /**
     * backFrom, when given, goes to the splash screen as the "Activity.BounceBack" extra; reset()
     * with no argument leaves it out.
     */
    protected void reset(String backFrom) {
        Intent intent = new Intent(this, SplashActivity.class);
        if (backFrom != null) {
            intent.putExtra("Activity.BounceBack", backFrom);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected int getDatabaseVersion() {
        return Hardcode.DATABASE_VERSION;
    }

    @Override
    protected String getDatabaseName() {
        return "toyotoshi";
    }

    /**
     * Returns null, as ImageViewActivity does, so no table models are supplied from here.
     */
    @Override
    protected ArrayList<Sqlite> getDatabaseModels() {
        return null;
    }

    @Override
    public String getActivityName() {
        return getClass().getCanonicalName();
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
