/*
 * Adapter for a list of workshops; each row shows a name, an address, a list of general phone
 * numbers and a list of appointment numbers. A row is built once per item and cached on it, and
 * each part is filled by a styling helper. Each phone number becomes an inflated tappable entry
 * that places a call to that number. Empty phone lists are handled differently: the general list
 * and its icon are hidden but keep their space, while the appointment heading and list are removed
 * from the row.
 */
package com.bralevio.toyotoshi.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.view.items.WorkshopItem;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;

public class WorkshopsAdapter extends ArrayAdapter<WorkshopItem> {

    private final AppActivity app;
    private final ArrayList<WorkshopItem> items;

    public ArrayList<WorkshopItem> getItems() {
        return items;
    }

    public WorkshopsAdapter(AppActivity app, ArrayList<WorkshopItem> items) {
        super(app, R.layout.workshop_item, items);

        this.app = app;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getView(items.get(position), parent);
    }

    private View getView(WorkshopItem item, ViewGroup parent) {
        View row = item.getView();

        // Only a new row runs the helpers; a cached row keeps the phone entries and removals it
        // already got.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.workshop_item, parent, false);

            nameStyle(item, (ViewGroup) row);
            addressStyle(item, (ViewGroup) row);
            phonesStyle(item, (ViewGroup) row);
            appointmentPhonesStyle(item, (ViewGroup) row);
        }

        item.setView(row);

        return row;
    }

    private void nameStyle(WorkshopItem item, ViewGroup row) {
        // Each helper loads its fonts from assets on every call, so building one row loads several
        // typefaces.
        Typeface font = Typeface.createFromAsset(app.getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        TextView label = (TextView) row.findViewById(R.id.label);
        label.setText(item.getName());
        label.setTypeface(font);
    }

    private void addressStyle(WorkshopItem item, ViewGroup row) {
        Typeface font = Typeface.createFromAsset(app.getAssets(), "fonts/Roboto-Light.ttf");

        TextView address = (TextView) row.findViewById(R.id.address);
        address.setText(item.getAddress());
        address.setTypeface(font);
    }

    private void appointmentPhonesStyle(WorkshopItem item, ViewGroup row) {
        Typeface light = Typeface.createFromAsset(app.getAssets(), "fonts/Roboto-Light.ttf");
        Typeface medium = Typeface.createFromAsset(app.getAssets(), "fonts/Roboto-Medium.ttf");

        LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout dynamicphones = (LinearLayout) row.findViewById(R.id.appointment_phonelist);
        // This clears any entries already in the layout before adding numbers, so the list ends up
        // holding exactly count entries.
        dynamicphones.removeAllViews();

        int count = item.getAppointmentPhonenumbersCount();
        TextView label = (TextView) row.findViewById(R.id.appointment);
        label.setTypeface(medium);

        // With no appointment numbers, the heading and its list are taken out of this row, so they
        // take no space. Because the row is newly inflated, only this item is affected.
        if (count < 1) {
            row.removeView(label);
            row.removeView(dynamicphones);
        } else {
            for (int i = 0; i < count; ++i) {
                // With attachToRoot false, the inflated entry itself is returned, and it is added
                // below after its listener is set.
                TextView number = (TextView) inflater.inflate(R.layout.workshop_phone, dynamicphones, false);

                // The entry shows the label for index i, while the call uses the matching number.
                number.setText(item.getAppointmentPhonelabel(i));
                number.setTypeface(light);

                // The number is copied into a final local so each listener keeps its own entry's
                // number; for example, entry 0 calls number 0 and entry 1 calls number 1.
                final String phonenumber = item.getAppointmentPhonenumber(i);
                number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String uri = "tel:" + phonenumber;
                        // ACTION_CALL places the call directly rather than opening the dialer, and
                        // Android requires the CALL_PHONE permission for it.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(uri));
                        app.startActivity(intent);
                    }
                });

                dynamicphones.addView(number);
            }
        }
    }

    private void phonesStyle(WorkshopItem item, ViewGroup row) {
        Typeface font = Typeface.createFromAsset(app.getAssets(), "fonts/Roboto-Light.ttf");

        LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout dynamicphones = (LinearLayout) row.findViewById(R.id.phonelist);
        // This clears any existing entries so only this item's numbers are listed.
        dynamicphones.removeAllViews();

        int count = item.getPhonenumbersCount();

        // Unlike the appointment branch, INVISIBLE keeps the list and icon in the layout, so they
        // still take up space in the row.
        if (count < 1) {
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            dynamicphones.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.INVISIBLE);
        } else {
            for (int i = 0; i < count; ++i) {
                TextView number = (TextView) inflater.inflate(R.layout.workshop_phone, dynamicphones, false);

                number.setText(item.getPhonelabel(i));
                number.setTypeface(font);

                // A final local per loop pass lets each listener dial the number of its own entry.
                final String phonenumber = item.getPhonenumber(i);
                number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tel: scheme with the raw stored number forms the URI passed to the
                        // call intent.
                        String uri = "tel:" + phonenumber;
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(uri));
                        app.startActivity(intent);
                    }
                });

                dynamicphones.addView(number);
            }
        }
    }
}
