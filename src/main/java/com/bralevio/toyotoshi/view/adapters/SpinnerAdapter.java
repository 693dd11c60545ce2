/*
 * Spinner adapter that gives the superclass a list of labels but draws rows and resolves positions
 * from its own SpinnerItem list, which pairs each label with a value. getPosition looks items up
 * by value, not by label, and returns 0 when nothing matches. Rows are built once and cached on
 * each item.
 */
package com.bralevio.toyotoshi.view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.view.items.SpinnerItem;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private final AppActivity app;
    private final ArrayList<SpinnerItem> items;

    public ArrayList<SpinnerItem> getItems() {
        return items;
    }

    public SpinnerAdapter(AppActivity app, ArrayList<SpinnerItem> items) {
        // The superclass gets a separate label list built here, while getView indexes items, so
        // both lists must keep the same order and length.
        super(app, R.layout.spinner_item, toStringArray(items));

        this.app = app;
        this.items = items;
    }

    /**
     * Item order is kept, so label i belongs to items.get(i).
     */
    private static ArrayList<String> toStringArray(ArrayList<SpinnerItem> items) {
        ArrayList<String> strings = new ArrayList<>();
        for (SpinnerItem item : items) {
            strings.add(item.getLabel());
        }

        return strings;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getView(items.get(position), parent);
    }

    public SpinnerItem getSpinnerItem(int position) {
        return items.get(position);
    }

    /**
     * This replaces the label-based lookup with a value match. For example, with values "a", "b",
     * "c", looking up "b" gives 1 and "z" gives 0, so an unknown value selects the first entry.
     */
    @Override
    public int getPosition(String value) {
        int position = 0;
        for (SpinnerItem item : items) {
            if (item.getValue().equals(value)) {
                return position;
            }

            position++;
        }

        return 0;
    }

    private View getView(SpinnerItem item, ViewGroup parent) {
        View row = item.getView();

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The spinner layout's root is itself the TextView, so the inflated view serves as the
            // whole row.
            TextView label = (TextView) inflater.inflate(R.layout.spinner_item, parent, false);
            row = label;

            labelStyle(label, item);
        }

        item.setView(row);

        return row;
    }

    private void labelStyle(TextView label, SpinnerItem item) {
        // The font is loaded from assets each time a new row is styled.
        Typeface font = Typeface.createFromAsset(app.getAssets(), "fonts/Roboto-Regular.ttf");

        label.setText(item.getLabel());
        label.setTypeface(font);
    }
}
