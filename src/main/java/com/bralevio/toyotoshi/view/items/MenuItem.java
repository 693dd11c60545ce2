/*
 * A plain holder for one menu row's text, icon number and the activity class it opens. The three
 * are fixed at construction, while the row's view starts null and is attached later through
 * setView.
 */
package com.bralevio.toyotoshi.view.items;

import android.view.View;

/**
 * One menu row: its text, its icon and the activity it opens.
 */
public class MenuItem {

    private final String text;
    private final int icon;
    private final Class activityClass;
    private View view;

    public MenuItem(String text, int icon, Class activityClass) {
        this.text = text;
        this.icon = icon;
        this.activityClass = activityClass;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }

    public Class getActivityClass() {
        return activityClass;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
