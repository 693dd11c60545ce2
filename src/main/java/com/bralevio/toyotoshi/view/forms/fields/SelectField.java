/*
 * Wraps a Spinner whose adapter must be a SpinnerAdapter. apply moves the spinner to the position
 * the adapter reports for the stored value, and extract reads back the value of the currently
 * selected item. Values therefore go in through getValue and come out through the spinner's
 * selection, which the user may have changed since.
 */
package com.bralevio.toyotoshi.view.forms.fields;

import android.view.View;
import android.widget.Spinner;

import com.bralevio.toyotoshi.view.adapters.SpinnerAdapter;
import com.bralevio.toyotoshi.view.items.SpinnerItem;

public class SelectField extends Field {
    /* ============================================================================================
     *  MEMBERS
     * ============================================================================================
     */
    private Spinner spinner;


    /* ============================================================================================
     *  CONSTRUCTORS
     * ============================================================================================
     */
    public SelectField(Spinner spinner, String name, String value) {
        super(name, value);
        this.spinner = spinner;
    }


    /* ============================================================================================
     *  GETTERS AND SETTERS
     * ============================================================================================
     */

    @Override
    public View getView() {
        return this.spinner;
    }

    @Override
    public void apply() {
        SpinnerAdapter adapter = (SpinnerAdapter)spinner.getAdapter();
        String value = getValue();
        // The adapter is fetched on each call, so if the adapter is replaced with a new item list,
        // the new one is searched.
        int position = adapter.getPosition(value);
        spinner.setSelection(position);
    }


    @Override
    public String extract() {
        // Reads the live selection rather than getValue, so the result follows whatever item the
        // user picked after apply.
        int i = spinner.getSelectedItemPosition();
        SpinnerAdapter adapter = (SpinnerAdapter)spinner.getAdapter();
        SpinnerItem item = adapter.getSpinnerItem(i);

        return item.getValue();
    }
}
