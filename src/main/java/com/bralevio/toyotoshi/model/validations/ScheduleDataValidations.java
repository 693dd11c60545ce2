/*
 * Resolves labels for the four scheduling fields from string resources and formats their messages
 * through formatMessage. Keys outside getFields return null.
 */
package com.bralevio.toyotoshi.model.validations;

import com.bralevio.toyotoshi.R;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;

public class ScheduleDataValidations extends Validations{

    private AppActivity app;

    public ScheduleDataValidations(AppActivity app) {
        this.app = app;
    }

    public String getMessage(String field, ArrayList<String> messages) {
        // For example, "comment" with ["too long"] returns the comment label, a space, and "too
        // long. ".
        if ("branch_id".equals(field)) {
            return getBranchMessage(messages);
        } else if ("order_schedule".equals(field)) {
            return getOrderScheduleMessage(messages);
        } else if ("service_id".equals(field)) {
            return getServiceMessage(messages);
        } else if ("comment".equals(field)) {
            return getCommentMessage(messages);
        }

        return null;
    }

    private String getCommentMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_comment), messages);
    }

    private String getServiceMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_service), messages);
    }

    private String getBranchMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_branch), messages);
    }

    private String getOrderScheduleMessage(ArrayList<String> messages) {
        return formatMessage(app.getResources().getString(R.string.validation_label_order_schedule), messages);
    }

    public String[] getFields() {
        // The trailing comma is legal Java and adds no element, so the array holds four entries.
        return new String[] {
                "branch_id", "order_schedule", "service_id", "comment",
        };
    }
}
