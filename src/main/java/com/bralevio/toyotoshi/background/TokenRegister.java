/*
 * Sends the device's token to the backend through TokenPush when the network is up, and saves the
 * device locally only when the reply reports success. When offline, task returns null and postTask
 * then stores nothing.
 */
package com.bralevio.toyotoshi.background;

import com.bralevio.toyotoshi.model.Device;
import com.bralevio.toyotoshi.webapi.TokenPush;

import java.util.Map;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Background;
import org.cyvabex.maizdroide.core.Net;

public class TokenRegister extends Background {

    private static final String SUCCESS_KEY = "success";

    private static final String NAME = "com.bralevio.toyotoshi.TokenRegister";

    private final Device device;

    public TokenRegister(AppActivity activity, Device device) {
        super(activity);
        this.device = device;
    }

    @Override
    public Object task(Object... objects) {
        if (Net.isOnline(getActivity())) {
            final TokenPush handler = new TokenPush(getActivity(), device);
            return handler.read();
        } else {
            return null;
        }
    }

    @Override
    public void progress(Integer... values) {

    }

    @Override
    public String getTaskName() {
        return NAME;
    }

    @Override
    public Object[] preTask() {
        return null;
    }

    @Override
    public void postTask(Object response) {
        if (response != null) {
            // A non-null response is treated as a map of String to Object. A missing success key
            // or a false value leaves the stored device unchanged; a true value makes persist
            // write both id and token.
            Map<String, Object> res = (Map<String, Object>) response;
            if (res.containsKey(SUCCESS_KEY)) {
                if ((boolean) res.get(SUCCESS_KEY)) {
                    // token registered
                    device.persist(getActivity());
                }
            }
        }
    }
}
