/*
 * Turns each incoming push message into a protocol run: the message's data payload picks the
 * Protocol, and the service itself is handed to exec.
 */
package com.bralevio.toyotoshi.service;

import com.bralevio.toyotoshi.protocol.Protocol;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the push messages and runs the protocol that each one's PROTO names.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Protocol protocol = Protocol.resolve(message.getData());
        // A null from resolve means the message is dropped without error.
        if (protocol != null) {
            protocol.exec(this);
        }
    }
}
