/*
 * Keeps a spinner choice's shown label apart from its stored value, both fixed, so one text can be
 * displayed and another saved; the view starts null until setView.
 */
package com.bralevio.toyotoshi.view.items;

import android.view.View;

/**
 * One spinner choice: the label shown and the value stored.
 */
public class SpinnerItem {

    private final String label;
    private final String value;
    private View view;

    public SpinnerItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
