/*
 * Maps each car-data field key to a localized label from the app's string resources and joins that
 * label with the field's messages through formatMessage. getFields lists the same six keys that
 * getMessage recognizes, so walking that list never gets null back. Any other key returns null.
 */
package com.bralevio.toyotoshi.model.validations;

import com.bralevio.toyotoshi.R;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;

public class CarDataValidations extends Validations{

    /**
     * This is used only to read string resources when a message is built.
     */
    private AppActivity app;

    public CarDataValidations(AppActivity app) {
        this.app = app;
    }

    public String getMessage(String field, ArrayList<String> messages) {
        // For example, "km" with messages ["must be numeric"] gives the km label, a space, then
        // "must be numeric. ".
        if ("model_id".equals(field)) {
            return getModelMessage(messages);
        } else if ("brand_id".equals(field)) {
            return getBrandMessage(messages);
        } else if ("year".equals(field)) {
            return getYearMessage(messages);
        } else if ("km".equals(field)) {
            return getKmMessage(messages);
        } else if ("cardoctype".equals(field)) {
            return getDocTypeMessage(messages);
        } else if ("cardocument".equals(field)) {
            // The "cardocument" key is labeled with the validation_label_last_cardocument
            // resource.
            return getCarDocumentMessage(messages);
        }

        return null;
    }

    private String getModelMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_model), messages);
    }

    private String getBrandMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_brand), messages);
    }

    private String getYearMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_year), messages);
    }

    private String getKmMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_km), messages);
    }

    private String getDocTypeMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_cardoctype), messages);
    }

    private String getCarDocumentMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_last_cardocument), messages);
    }

    public String[] getFields() {
        return new String[] {
                "model_id", "brand_id", "year", "km", "cardoctype", "cardocument"
        };
    }
}
