/*
 * Pairs one Reminder with the row view that shows it; the reminder is fixed at construction, and
 * the view starts null until setView.
 */
package com.bralevio.toyotoshi.view.items;

import android.view.View;

import com.bralevio.toyotoshi.model.Reminder;

public class ReminderItem {

    private final Reminder reminder;
    private View view;

    public ReminderItem(Reminder reminder) {
        this.reminder = reminder;
    }

    public Reminder getReminder() {
        return reminder;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
