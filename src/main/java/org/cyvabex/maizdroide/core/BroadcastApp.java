/*
 * Lets an activity hand AppActivity the BaseReceivers it wants registered, each with its own
 * action and pause behaviour.
 */
package org.cyvabex.maizdroide.core;

import java.util.ArrayList;

import org.cyvabex.maizdroide.receiver.BaseReceiver;

/**
 * An AppActivity that implements this has its receivers registered on create and unregistered on
 * destroy; those that ask for it are also toggled on pause and resume.
 */
public interface BroadcastApp {
    ArrayList<BaseReceiver> provideReceivers();
}
