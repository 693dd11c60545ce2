/*
 * Shows validation messages from the "validation" entry of an errors map in three on-screen
 * sections: schedule, car and personal data. Each section clears its container and asks its
 * validation class for the field list and for one message per field. It then inflates a styled
 * TextView for each non-empty message and, if any appeared, scrolls the page's ScrollView to that
 * section. doRender runs the sections in that order, so the final scroll position is the last
 * section that has errors. Any exception stops the remaining sections and is only logged.
 */
package com.bralevio.toyotoshi.view.renders;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.model.validations.CarDataValidations;
import com.bralevio.toyotoshi.model.validations.PersonalDataValidations;
import com.bralevio.toyotoshi.model.validations.ScheduleDataValidations;

import java.util.ArrayList;
import java.util.Map;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Logcat;

/**
 *
 * Renders Validation Errors
 */
@SuppressWarnings({"rawtypes"})
public class ValidationErrorsRenderer {

    // Raw map expected to hold, under "validation", a map from field name to a list of error
    // strings.
    private Map errors;
    private AppActivity app;

    private final static String VALIDATION = "validation";

    public ValidationErrorsRenderer(AppActivity app, Map errors) {
        this.app = app;
        this.errors = errors;
    }

    /**
     * Performs the rendering
     */

    public void doRender() {

        // If the "validation" entry is missing, the map is null and containsKey throws; the
        // exception is caught here, so no later section renders.
        try {
            scheduleDataRender();
            carDataRender();
            personalDataRender();
        } catch(Exception e) {
            Logcat.exception("Exception @ ValidationErrorsRenderer::doRender()", e);
        }

    }

    private void scheduleDataRender() {
        @SuppressWarnings("unchecked")
        Map<String, ArrayList<String>> allErrors = (Map<String, ArrayList<String>>) this.errors.get(VALIDATION);
        ScheduleDataValidations v = new ScheduleDataValidations(this.app);

        LayoutInflater inflater = this.app.getLayoutInflater();
        LinearLayout root = (LinearLayout) this.app.findViewById(R.id.schedule_data_validations);
        // Cleared first so that repeated renders replace old messages instead of adding to them.
        root.removeAllViews();

        boolean hasValidations = false;

        // The validation class's field order sets the display order, and map entries for fields it
        // does not list are never shown.
        for (String field : v.getFields()) {
            if (allErrors.containsKey(field)) {
                String msg = v.getMessage(field, allErrors.get(field));
                // A null or empty message adds no line and does not trigger scrolling.
                if (msg != null && !"".equals(msg)) {
                    Logcat.debug(msg);
                    TextView errorLine = (TextView) inflater.inflate(R.layout.validation_error, root, false);
                    errorLine.setText(msg);
                    root.addView(errorLine);
                    style(errorLine);
                    hasValidations = true;
                }
            }
        }

        if(hasValidations) {
            this.scrollTo(root);
        }

    }

    private void personalDataRender() {
        @SuppressWarnings("unchecked")
        Map<String, ArrayList<String>> allErrors = (Map<String, ArrayList<String>>) this.errors.get(VALIDATION);
        PersonalDataValidations v = new PersonalDataValidations(this.app);

        LayoutInflater inflater = this.app.getLayoutInflater();
        LinearLayout root = (LinearLayout) this.app.findViewById(R.id.personal_data_validations);
        // Same steps as the schedule section, applied to the personal-data container.
        root.removeAllViews();

        boolean hasValidations = false;

        for (String field : v.getFields()) {

            if (allErrors.containsKey(field)) {
                String msg = v.getMessage(field, allErrors.get(field));
                if (msg != null && !"".equals(msg)) {
                    Logcat.debug(msg);
                    TextView errorLine = (TextView) inflater.inflate(R.layout.validation_error, root, false);
                    errorLine.setText(msg);
                    root.addView(errorLine);
                    style(errorLine);
                    hasValidations = true;
                }
            }
        }

        if(hasValidations) {
            this.scrollTo(root);
        }

    }

    private void scrollTo(LinearLayout root) {
        ScrollView scrollView = (ScrollView) this.app.findViewById(R.id.container);
        // getY is measured from the section's parent, so this lands on the section only when that
        // parent is the scrolled content; the float is truncated to int.
        scrollView.scrollTo(0, (int) root.getY());
    }

    private void carDataRender() {
        @SuppressWarnings("unchecked")
        Map<String, ArrayList<String>> allErrors = (Map<String, ArrayList<String>>) this.errors.get(VALIDATION);
        // Same steps as the schedule section, applied to the car-data container.
        CarDataValidations v = new CarDataValidations(this.app);

        LayoutInflater inflater = this.app.getLayoutInflater();
        LinearLayout root = (LinearLayout) this.app.findViewById(R.id.car_data_validations);
        root.removeAllViews();

        boolean hasValidations = false;

        for (String field : v.getFields()) {
            if (allErrors.containsKey(field)) {
                String msg = v.getMessage(field, allErrors.get(field));
                if (msg != null && !"".equals(msg)) {
                    Logcat.debug(msg);
                    TextView errorLine = (TextView) inflater.inflate(R.layout.validation_error, root, false);
                    errorLine.setText(msg);
                    root.addView(errorLine);
                    this.style(errorLine);
                    hasValidations = true;
                }
            }
        }

        if(hasValidations) {
            this.scrollTo(root);
        }

    }

    protected void style(TextView tv) {
        // A new Typeface is created from the asset for every error line.
        tv.setTypeface(Typeface.createFromAsset(this.app.getAssets(), "fonts/Roboto-Regular.ttf"));
    }
}
