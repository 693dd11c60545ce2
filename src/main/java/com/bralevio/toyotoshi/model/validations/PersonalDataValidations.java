/*
 * Maps each personal-data field key to a localized label from the app's string resources and joins
 * that label with the field's messages through formatMessage. getFields returns the same seven
 * keys that getMessage handles, though in a different order. Unknown keys yield null.
 */
package com.bralevio.toyotoshi.model.validations;

import com.bralevio.toyotoshi.R;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;

public class PersonalDataValidations extends Validations{

    /**
     * This is read only to fetch label strings from resources.
     */
    private AppActivity app;

    public PersonalDataValidations(AppActivity app) {
        this.app = app;
    }

    public String getMessage(String field, ArrayList<String> messages) {
        // For example, "email" with ["is required", "is invalid"] gives the email label followed
        // by " is required. is invalid. ".
        if ("name".equals(field)) {
            return getNameMessage(messages);
        } else if ("last_name".equals(field)) {
            return getLastNameMessage(messages);
        } else if ("document".equals(field)) {
            return getDocumentMessage(messages);
        } else if ("telephone".equals(field)) {
            // The "telephone" key uses the phonenumber label.
            return getPhonenumberMessage(messages);
        } else if ("email".equals(field)) {
            return getEmailMessage(messages);
        } else if ("doctype".equals(field)){
            return getDoctypeMessage(messages);
        } else if ("notiftype".equals(field)) {
            return getNotiftypeMessage(messages);
        }

        return null;
    }

    private String getNotiftypeMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_notiftype), messages);
    }

    private String getDoctypeMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_doctype), messages);
    }

    private String getEmailMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_email), messages);
    }

    private String getPhonenumberMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_phonenumber), messages);
    }

    private String getDocumentMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_document), messages);
    }

    private String getLastNameMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_last_name), messages);
    }

    private String getNameMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_name), messages);
    }

    /**
     * The order here is independent of the branch order in getMessage, and each of the seven
     * entries has a matching branch.
     */
    public String[] getFields() {
        return new String[] {
            "name", "last_name", "doctype", "document", "notiftype", "email", "telephone"
        };
    }
}
