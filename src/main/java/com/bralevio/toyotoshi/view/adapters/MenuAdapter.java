/*
 * List adapter for a menu whose rows show an icon and a title and open the item's activity when
 * tapped. Each built row is stored on its own item through setView, so an item is inflated and
 * styled once and later getView calls return that same view. The recycled view Android passes in
 * is ignored.
 */
package com.bralevio.toyotoshi.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.view.items.MenuItem;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

    private final AppActivity app;
    /**
     * This is the same list given to the superclass, so changes made through getItems show after
     * notifyDataSetChanged.
     */
    private final ArrayList<MenuItem> items;

    public ArrayList<MenuItem> getItems() {
        return items;
    }

    public MenuAdapter(AppActivity app, ArrayList<MenuItem> items) {
        super(app, R.layout.menu_item, items);

        this.app = app;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getView(items.get(position), parent);
    }

    private View getView(MenuItem item, ViewGroup parent) {
        // A cached row skips inflation, styling and listener setup; only the first request for an
        // item builds it.
        View row = item.getView();

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.menu_item, parent, false);

            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            TextView title = (TextView) row.findViewById(R.id.title);

            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), item.getIcon()));

            title.setText(item.getText());
            // The font is loaded from assets each time a new row is built.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            title.setTypeface(font);

            setRowClickListener(row, item);
        }

        item.setView(row);

        return row;
    }

    private void setRowClickListener(View row, MenuItem item) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target activity class comes from the item, and the hosting activity starts
                // it.
                Intent intent = new Intent(app, item.getActivityClass());
                app.startActivity(intent);
            }
        });
    }
}
