package com.bralevio.toyotoshi.protocol;

import android.content.Context;

import java.util.Map;

/**
 * PROTO related parser.
 */
public abstract class Protocol {

    private static final String PROTO           = "PROTO";

    private static final String NOTICE_PROTO    = "notice";

    private static final String REMINDER_PROTO  = "reminder";

    /**
     * The parsed message is kept as given; subclasses read their own keys through getData().
     */
    private final Map<String, String> data;

    public Protocol(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Protocol aware factory method. Returns the {@see Protocol} related with the received message.
     *
     * @param data A non-null {@see Map<String, String>} which is the parsed message.
     *
     * @return A {@see Protocol}, or null if the PROTO is unknown
     */
    public static Protocol resolve(Map<String, String> data) {
        // A missing PROTO key gives null. Calling equals on the constants handles that without a
        // NullPointerException.
        String proto = data.get(PROTO);
        if(NOTICE_PROTO.equals(proto))
            return new NoticeProtocol(data);
        else if(REMINDER_PROTO.equals(proto))
            return new ReminderProtocol(data);
        // Both an unknown and an absent PROTO give null, so callers must check before calling
        // exec().
        return null;
    }

    /**
     * Callable implied method. This method is called to execute the protocol.
     *
     * @param context Current android context.
     */
    public abstract void exec(Context context);
}
