/*
 * Checks that TokenRegister stores the device locally only after the StubBackend accepts its
 * token. push builds a device with the given id and token, runs the register and waits for it to
 * finish. An id the stub never issued leaves nothing stored. An id obtained from DeviceRegister is
 * stored with its token, and the stub holds the same token.
 */
package com.bralevio.toyotoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bralevio.toyotoshi.background.TokenRegister;
import com.bralevio.toyotoshi.model.Device;
import com.bralevio.toyotoshi.webapi.DeviceRegister;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class TokenRegisterTest {

    private StubBackend backend;
    private SplashActivity activity;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        activity = Robolectric.buildActivity(SplashActivity.class).create().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void push(long id, String token) {
        Device device = new Device(id);
        device.setToken(token);
        TokenRegister register = new TokenRegister(activity, device);
        register.start();
        Backend.until(register::isFinished);
    }

    @Test
    public void theDeviceIsStoredOnlyOnceTheBackendTakesItsToken() {
        push(7, "token-of-a-stranger");
        assertNull(Device.restore(activity));

        // DeviceRegister answers the id as a string, hence the cast and the parse.
        long id = Long.parseLong((String) new DeviceRegister(activity).read("android").get("id"));
        push(id, "token-1");
        assertEquals("token-1", Device.restore(activity).getToken());
        assertEquals("token-1", backend.getToken(id));
    }
}
