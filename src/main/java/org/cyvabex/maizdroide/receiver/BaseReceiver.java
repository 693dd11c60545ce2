/*
 * Each receiver declares the single action it listens for and whether it stays registered while
 * the activity is paused.
 */
package org.cyvabex.maizdroide.receiver;

import android.content.BroadcastReceiver;

/**
 * A receiver that AppActivity registers for its one action.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    public abstract String provideAction();

    /**
     * True to be unregistered on pause and registered again on resume.
     */
    public abstract boolean unregisterOnPause();
}
