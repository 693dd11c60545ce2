/*
 * Binds a plain TextView: apply writes the stored value into it, and extract returns its current
 * text, so any edits made after apply are what extract reports.
 */
package com.bralevio.toyotoshi.view.forms.fields;

import android.view.View;
import android.widget.TextView;

public class TextField extends Field {

    private TextView textView;

    public TextField(TextView textView, String name, String value) {
        super(name, value);
        this.textView = textView;
    }

    @Override
    public View getView() {
        return this.textView;
    }

    @Override
    public void apply() {
        this.textView.setText(this.getValue());
    }

    @Override
    public String extract() {
        return String.valueOf(this.textView.getText());
    }
}
