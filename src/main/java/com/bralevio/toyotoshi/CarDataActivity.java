/*
 * Activity for the car data step of a form: it shows a brand picker built from the form data, a
 * model spinner, year and km inputs, and a document type spinner with a document input. The brands
 * list is shared state: brandStyles fills it from the form data, then getFields and resetForImages
 * read it. Until brandStyles runs, it is the empty list set at construction. The next and back
 * links, like the back button, start ScheduleActivity or PersonalDataActivity and then finish this
 * activity.
 */
package com.bralevio.toyotoshi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevio.toyotoshi.model.beans.CarBrand;
import com.bralevio.toyotoshi.model.beans.CarModel;
import com.bralevio.toyotoshi.model.files.Manager;
import com.bralevio.toyotoshi.view.forms.fields.CarBrandField;
import com.bralevio.toyotoshi.view.forms.fields.Field;
import com.bralevio.toyotoshi.view.forms.fields.SelectField;
import com.bralevio.toyotoshi.view.forms.fields.TextField;
import com.bralevio.toyotoshi.view.items.SpinnerItem;
import com.bralevio.toyotoshi.view.renders.CarBrandRender;

import java.io.File;
import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Logcat;

public class CarDataActivity extends FormActivity {

    /**
     * Keys given to the matching Field objects in getFields, one constant per input.
     */
    public static final String FIELD_KM = "km";

    public static final String FIELD_YEAR = "year";

    public static final String FIELD_CARDOCUMENT = "cardocument";

    public static final String FIELD_CARDOCTYPE = "cardoctype";

    public static final String FIELD_BRAND_ID = "brand_id";

    public static final String FIELD_MODEL_ID = "model_id";

    /**
     * The layout of this activity.
     */
    private static final int LAYOUT = R.layout.car_data_activity;

    /**
     * The car brands taken from the form data.
     */
    private ArrayList<CarBrand> brands = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return LAYOUT;
    }

    /**
     * On resume
     */
    @Override
    protected void onResume() {
        // The container is scrolled back to the top on every resume, not only on first creation,
        // so the screen opens at its start.
        super.onResume();

        // Scroll top
        scrollTop((ScrollView)findViewById(R.id.container));
    }

    @Override
    protected void linksBinding() {
        nextLink();
        backLink();
    }

    /**
     * Binds the next link to the schedule screen.
     */
    private void nextLink() {
        // The final reference lets the anonymous listener use this activity as the Intent context.
        final AppActivity app = this;
        ImageView nextArrow = (ImageView)findViewById(R.id.link_next_icon);
        TextView nextText = (TextView)findViewById(R.id.link_next);
        // One listener instance is attached to both the arrow and the text, so tapping either one
        // behaves the same.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(app, ScheduleActivity.class);
                startActivity(intent);
                // Finishing here removes this screen from the back stack, so back navigation
                // depends on the explicit links and onBackPressed rather than on the stack.
                finish();
            }
        };
        nextArrow.setOnClickListener(onClickListener);
        nextText.setOnClickListener(onClickListener);
    }

    /**
     * Binds the back link to the personal data screen.
     */
    private void backLink() {
        final AppActivity app = this;
        ImageView backArrow = (ImageView)findViewById(R.id.link_back_icon);
        TextView backText = (TextView)findViewById(R.id.link_back);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(app, PersonalDataActivity.class);
                startActivity(intent);
                finish();
            }
        };
        backArrow.setOnClickListener(onClickListener);
        backText.setOnClickListener(onClickListener);
    }

    @Override
    protected void styles() {
        navStyles(2);
        // Brand styling runs before model styling, which keeps the label and render work in the
        // same order as the fields in getFields.
        brandStyles();
        modelStyles();
        yearStyles();
        kmStyles();
        cardocumentStyles();
        linkStyles();
    }

    /**
     * Links styles.
     */
    private void linkStyles() {
        linkStyle((TextView)findViewById(R.id.link_next));
        linkStyle((TextView)findViewById(R.id.link_back));
    }

    /**
     * The system back button is overridden to go to PersonalDataActivity and finish, the same as
     * the back link.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, PersonalDataActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Styles the car document type and car document fields.
     */
    private void cardocumentStyles() {
        Spinner cardocumentType = (Spinner) findViewById(R.id.field_cardoctype);
        ArrayList<SpinnerItem> items = new ArrayList<>();
        // The spinner gets two items, plate and then chassis, in that order; each label and value
        // is looked up by resource name through getString.
        items.add(new SpinnerItem(getString("cardoctype_plate_label"), getString("cardoctype_plate_value")));
        items.add(new SpinnerItem(getString("cardoctype_chassis_label"), getString("cardoctype_chassis_value")));
        spinnerStyle(cardocumentType, items);

        EditText cardocument = (EditText) findViewById(R.id.field_cardocument);
        editTextStyle(cardocument);
    }

    /**
     * Styles the km field.
     */
    private void kmStyles() {
        TextView kmLabel = (TextView) findViewById(R.id.label_km);
        labelStyle(kmLabel);
        EditText kmField = (EditText) findViewById(R.id.field_km);
        editTextStyle(kmField);
    }

    /**
     * Styles the year field.
     */
    private void yearStyles() {
        TextView yearLabel = (TextView) findViewById(R.id.label_year);
        labelStyle(yearLabel);
        EditText yearField = (EditText) findViewById(R.id.field_year);
        editTextStyle(yearField);
    }

    /**
     * Styles the model id field.
     */
    private void modelStyles() {
        TextView modelLabel = (TextView) findViewById(R.id.label_model_id);
        labelStyle(modelLabel);
        Spinner modelSpinner = (Spinner) findViewById(R.id.field_model_id);
        // The model spinner is filled with CarModel's default list, whatever brand is shown.
        spinnerStyle(modelSpinner, CarModel.getDefaultList());
    }

    /**
     * Styles the brand id field.
     */
    private void brandStyles() {
        TextView brandLabel = (TextView) findViewById(R.id.label_brand_id);
        labelStyle(brandLabel);
        // Renderer
        LinearLayout container = (LinearLayout)findViewById(R.id.brand_container);
        // The field is replaced on each call, so getFields and resetForImages see the brands from
        // the most recent styling pass.
        brands = CarBrand.extractBrands(getFormData().getData());
        // A failure anywhere in rendering shows a toast, logs the exception and falls back to
        // resetForImages instead of leaving the screen half drawn.
        try {
            new CarBrandRender(this, brands, container).doRender();
        } catch (Exception e) {
            toast(getString("error_while_rendering_images"));
            Logcat.exception("Exception @ CarDataActivity::styles()", e);
            // Error happened while rendering the views, reset for download the images again.
            resetForImages();
        }
    }

    /**
     * Writes the config for each brand image missing on disk, then resets the form.
     */
    private void resetForImages() {
        Manager manager = new Manager(this);
        for (CarBrand brand : brands) {
            // The path comes from the brand's runtime class simple name and its id, so each brand
            // id maps to one file location.
            String brandPath = manager.craftPath(brand.getClass().getSimpleName(), brand.getId());
            File file = new File(brandPath);
            // Only brands whose file is missing get writeConfig called with a null value; brands
            // whose file already exists are left alone.
            if (!file.exists())
                writeConfig(brandPath, null);
        }
        // reset runs once, after the whole loop, even if no file was missing.
        reset("CarData");
    }

    @Override
    protected ArrayList<Field> getFields() {
        ArrayList<Field> fields = new ArrayList<>();

        // model_id is created first because the brand field needs it. The same instance is then
        // added to the list, so the brand field and the model field share one object.
        SelectField model_id = new SelectField((Spinner)findViewById(R.id.field_model_id), FIELD_MODEL_ID, "");
        // The brands passed here are the current contents of the field, which is the empty list if
        // brandStyles has not run yet.
        fields.add(new CarBrandField((LinearLayout)findViewById(R.id.brand_container), model_id, brands, FIELD_BRAND_ID, ""));
        fields.add(model_id);
        fields.add(new TextField((TextView)findViewById(R.id.field_year), FIELD_YEAR, ""));
        fields.add(new TextField((TextView)findViewById(R.id.field_km), FIELD_KM, ""));
        fields.add(new SelectField((Spinner)findViewById(R.id.field_cardoctype), FIELD_CARDOCTYPE, ""));
        fields.add(new TextField((TextView)findViewById(R.id.field_cardocument), FIELD_CARDOCUMENT, ""));

        return fields;
    }

}
