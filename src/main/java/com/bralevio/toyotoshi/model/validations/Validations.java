/*
 * Base class for the field validators that supplies the shared label-plus-messages formatting.
 */
package com.bralevio.toyotoshi.model.validations;

import java.util.ArrayList;

public class Validations {

    private static final String REQUIRED = "Campo obligatorio";

    /**
     * An empty list gives just the label and one space; every message gets ". " appended,
     * including a trailing space.
     */
    protected String formatMessage(String label, ArrayList<String> messages) {

        StringBuilder sb = new StringBuilder();

        sb.append(label).append(" ");

        for (String message: messages) {
            sb.append(message).append(". ");
        }

        return sb.toString();
    }
}
