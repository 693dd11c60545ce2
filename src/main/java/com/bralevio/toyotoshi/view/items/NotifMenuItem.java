/*
 * Adds a changeable badge count to a MenuItem; unlike the text, icon and activity, the counter can
 * change after construction through setCounter.
 */
package com.bralevio.toyotoshi.view.items;

/**
 * A menu row with a badge counter.
 */
public class NotifMenuItem extends MenuItem {

    private int counter;

    public NotifMenuItem(String text, int icon, Class activityClass, int counter) {
        super(text, icon, activityClass);
        this.counter = counter;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
