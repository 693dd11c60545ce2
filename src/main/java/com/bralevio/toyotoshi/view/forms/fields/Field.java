/*
 * Holds a form input's name and stored value for a subclass that owns the view. getValue gives the
 * stored value and extract gives the view's current content, and only setValue changes the stored
 * value.
 */
package com.bralevio.toyotoshi.view.forms.fields;

import android.view.View;

/**
 * A form input saved under its name. apply shows the value in the view; extract reads what the
 * view holds now.
 */
public abstract class Field {

    private final String name;
    private String value;

    /**
     * Sets the value without setValue, which subclasses override with code that reads their own
     * fields, not yet set here.
     */
    public Field(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Subclasses may override this, but the constructor bypasses it, so an override runs only on
     * later calls.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public abstract View getView();

    public abstract void apply();

    public abstract String extract();
}
