/*
 * Adapter for the notices list: each row shows the notice text rendered from HTML and its creation
 * date in a condensed font. Tapping a row opens a NoticeInternal dialog for that notice. Rows are
 * built once per item and kept on the item, so the convertView Android offers is not used.
 * NoticesUpdater takes the backing list through getItems and inserts new notices at its front.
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

import com.bralevio.toyotoshi.NoticeActivity;
import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.alert.NoticeInternal;
import com.bralevio.toyotoshi.view.items.DateItem;
import com.bralevio.toyotoshi.view.items.NoticeItem;

import java.util.ArrayList;

public class NoticeAdapter extends ArrayAdapter<NoticeItem> {

    private final NoticeActivity app;
    private final ArrayList<NoticeItem> items;

    public ArrayList<NoticeItem> getItems() {
        return items;
    }

    public NoticeAdapter(NoticeActivity app, ArrayList<NoticeItem> items) {
        super(app, R.layout.notice_item, items);

        this.app = app;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getView(items.get(position), parent);
    }

    private View getView(final NoticeItem item, ViewGroup parent) {
        // A cached row is returned unchanged, so later edits to a notice's text or date do not
        // show unless the item's stored view is reset.
        View row = item.getView();

        if (row == null) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");

            LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.notice_item, parent, false);

            TextView text = (TextView) row.findViewById(R.id.text);
            // The text is parsed as HTML, so markup in a stored notice is rendered rather than
            // shown literally.
            text.setText(Html.fromHtml(item.getNotice().getText()));
            text.setTypeface(font);

            TextView notified = (TextView) row.findViewById(R.id.date);
            // DateItem turns the creation value into the shown date string.
            notified.setText(DateItem.toString(item.getNotice().getCreated()));
            notified.setTypeface(font);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this item, so each row opens the dialog for its own
                    // notice.
                    NoticeInternal dialog = new NoticeInternal(item.getNotice(), app);
                    dialog.display();
                }
            });
        }

        item.setView(row);

        return row;
    }
}
