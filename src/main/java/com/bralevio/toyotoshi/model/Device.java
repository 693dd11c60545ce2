/*
 * Carries the device's server id and token and stores or reads them as config entries of an
 * AppActivity. TokenRegister calls persist once the backend accepts the token.
 */
package com.bralevio.toyotoshi.model;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Logcat;

public class Device {

    public static final String ID_KEY = "Device.id";
    private static final String TOKEN_KEY = "Device.token";

    private long id;
    private String token;

    public Device(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void persist(AppActivity act) {
        act.writeConfig(ID_KEY, id);
        act.writeConfig(TOKEN_KEY, token);
    }

    public static Device restore(AppActivity act) {
        final Device device;
        try {
            final long id = act.readLongConfig(ID_KEY);
            final String token = act.readConfig(TOKEN_KEY);
            // An id of 0 or less, or any read failure, makes restore return null, so callers must
            // handle a missing device.
            if (id > 0) {
                device = new Device(id);
                device.setToken(token);
                return device;
            }
        } catch (Exception e) {
            Logcat.exception("Exception @ Device::restore()", e);
        }

        return null;
    }

}
