/*
 * Menu adapter whose rows carry a count badge beside the icon and title; BadgeUpdater fills the
 * counts for reminders and notices. Like the other menu adapter it builds each row once and caches
 * it on the item. Unlike that adapter, it refreshes the badge on every getView, so a new counter
 * set on an item shows after notifyDataSetChanged. Tapping a row starts the activity class the
 * item names.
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
import com.bralevio.toyotoshi.view.items.NotifMenuItem;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;

public class NotifMenuAdapter extends ArrayAdapter<NotifMenuItem> {

    private final AppActivity app;
    private final ArrayList<NotifMenuItem> items;

    public ArrayList<NotifMenuItem> getItems() {
        return items;
    }

    public NotifMenuAdapter(AppActivity app, ArrayList<NotifMenuItem> items) {
        super(app, R.layout.notif_menu_item, items);

        this.app = app;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getView(items.get(position), parent);
    }

    private View getView(NotifMenuItem item, ViewGroup parent) {
        View row = item.getView();

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.notif_menu_item, parent, false);

            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            TextView title = (TextView) row.findViewById(R.id.title);

            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), item.getIcon()));

            title.setText(item.getText());
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            title.setTypeface(font);

            setRowClickListener(row, item);

            ViewGroup wrapper = (ViewGroup) row.findViewById(R.id.counter_wrapper);
            TextView counter = (TextView) wrapper.findViewById(R.id.counter);
            // Only the counter font is set here; its text and visibility are left to updateBadge.
            counter.setTypeface(font);

            updateBadge(item, (ViewGroup) row);
        } else {
            // Cached rows skip building but still need the current counter, since BadgeUpdater
            // changes it between redraws.
            updateBadge(item, (ViewGroup) row);
        }

        item.setView(row);

        return row;
    }

    /**
     * Writes the count as text and shows the wrapper only for positive counts. For example, 150
     * shows "+", 99 shows "99", and 0 or a negative count hides the whole badge.
     */
    private void updateBadge(NotifMenuItem item, ViewGroup row) {
        ViewGroup wrapper = (ViewGroup) row.findViewById(R.id.counter_wrapper);
        TextView badge = (TextView) wrapper.findViewById(R.id.counter);

        int counter = item.getCounter();
        badge.setText(String.valueOf(counter));

        if (counter > 0) {
            // The digits are written first and then replaced, so anything over 99 shows only "+".
            if (counter > 99) {
                badge.setText("+");
            }

            wrapper.setVisibility(View.VISIBLE);
        } else {
            wrapper.setVisibility(View.GONE);
        }
    }

    /**
     * This takes the MenuItem supertype, which NotifMenuItem satisfies, so the click behaviour
     * matches the plain menu adapter.
     */
    private void setRowClickListener(View row, MenuItem item) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(app, item.getActivityClass());
                app.startActivity(intent);
            }
        });
    }
}
