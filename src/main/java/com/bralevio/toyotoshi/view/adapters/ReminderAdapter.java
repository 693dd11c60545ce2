/*
 * Adapter for the reminders list: each row shows the reminder text rendered from HTML and its
 * creation date in a condensed font. Tapping a row opens a ReminderInternal dialog for that
 * reminder. Rows are built once per item and kept on the item, so the convertView Android offers
 * is not used. ReminderUpdater takes the backing list through getItems and inserts new reminders
 * at its front.
 */
package com.bralevio.toyotoshi.view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.ReminderActivity;
import com.bralevio.toyotoshi.alert.ReminderInternal;
import com.bralevio.toyotoshi.view.items.DateItem;
import com.bralevio.toyotoshi.view.items.ReminderItem;

import java.util.ArrayList;

public class ReminderAdapter extends ArrayAdapter<ReminderItem> {

    private final ReminderActivity app;
    private final ArrayList<ReminderItem> items;

    public ArrayList<ReminderItem> getItems() {
        return items;
    }

    public ReminderAdapter(ReminderActivity app, ArrayList<ReminderItem> items) {
        super(app, R.layout.reminder_item, items);

        this.app = app;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getView(items.get(position), parent);
    }

    private View getView(final ReminderItem item, ViewGroup parent) {
        // A cached row is returned unchanged, so later edits to a reminder's text or date do not
        // show unless the item's stored view is reset.
        View row = item.getView();

        if (row == null) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");

            LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.reminder_item, parent, false);

            TextView text = (TextView) row.findViewById(R.id.text);
            // The text is parsed as HTML, so markup in a stored reminder is rendered rather than
            // shown literally.
            text.setText(Html.fromHtml(item.getReminder().getText()));
            text.setTypeface(font);

            TextView notified = (TextView) row.findViewById(R.id.date);
            // DateItem turns the creation value into the shown date string.
            notified.setText(DateItem.toString(item.getReminder().getCreated()));
            notified.setTypeface(font);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this item, so each row opens the dialog for its own
                    // reminder.
                    ReminderInternal dialog = new ReminderInternal(item.getReminder(), app);
                    dialog.display();
                }
            });
        }

        item.setView(row);

        return row;
    }
}
