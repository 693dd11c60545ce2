/*
 * Shows a reminder in a popup dialog with its text and creation date, plus a map button when the
 * reminder is tied to a branch. display inflates the layout, fills and binds it, then creates and
 * shows the dialog. The button's handler closes that dialog and opens the map screen for the
 * branch id.
 */
package com.bralevio.toyotoshi.alert;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevio.toyotoshi.MapActivity;
import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.model.Reminder;
import com.bralevio.toyotoshi.view.items.DateItem;

import org.cyvabex.maizdroide.AppActivity;

public class ReminderInternal {

    private final AppActivity activity;
    private AlertDialog dialog;
    private final Reminder reminder;

    public ReminderInternal(Reminder reminder, AppActivity activity) {
        this.reminder = reminder;
        this.activity = activity;
    }

    public void display() {
        AlertDialog.Builder builder;
        ViewGroup layout;
        builder = new AlertDialog.Builder(this.activity);
        layout = (ViewGroup) this.activity.getLayoutInflater().inflate(
            R.layout.reminder_internal_popup, null);
        builder.setView(layout);
        style(layout);
        binds(layout);
        this.dialog = builder.create();
        this.dialog.show();
    }

    private void binds(final ViewGroup layout) {
        final long branchId;
        ImageView button;
        branchId = this.reminder.getBranchId();
        button = (ImageView) layout.findViewById(R.id.map_button);
        // A branch id of zero means no branch, so the button is hidden and no handler is attached.
        if (branchId == 0L) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The dialog field is only set inside display after binds returns, but a tap can
                // only come once the dialog is shown, so it is set by then. Dismissing it first
                // means the popup is gone on return from the map.
                ReminderInternal.this.dialog.dismiss();
                intent = new Intent(ReminderInternal.this.activity, MapActivity.class);
                intent.putExtra("Branch.id", branchId);
                ReminderInternal.this.activity.startActivity(intent);
            }
        });
    }

    private void style(final ViewGroup layout) {
        TextView date, text;
        Typeface typeface;
        date = (TextView) layout.findViewById(R.id.date);
        text = (TextView) layout.findViewById(R.id.text);
        typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Roboto-Medium.ttf");
        date.setTypeface(typeface);
        text.setTypeface(typeface);
        // Insertar datos
        text.setText(this.reminder.getText());
        date.setText(DateItem.popup(this.reminder.getCreated()));
    }

}
