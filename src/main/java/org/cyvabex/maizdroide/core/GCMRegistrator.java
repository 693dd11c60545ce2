package org.cyvabex.maizdroide.core;

/**
 * An AppActivity that registers for push messages. AppActivity asks it what to do when Google Play
 * Services are missing.
 */
public interface GCMRegistrator {
    /**
     * True to show Play Services' own dialog when the error can be resolved by the user.
     */
    boolean showGCMErrorDialog();

    /**
     * Called when the device can't have Play Services.
     */
    void onUnsupported();
}
