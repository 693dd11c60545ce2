/*
 * Runs the splash activity against a StubBackend and checks where it lands. A first start must
 * download the feed, register the device and fetch each brand's logo and models, then open
 * MenuActivity with the feed as JSON. A later start with no backend must reach the same feed from
 * storage. Stored form data that is empty counts as missing, and an unreachable backend leaves a
 * message that a touch turns into a retry. The backend field is shared so that the @After hook
 * stops whatever a test left running.
 */
package com.bralevio.toyotoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bralevio.toyotoshi.model.Device;
import com.bralevio.toyotoshi.model.beans.CarBrand;
import com.bralevio.toyotoshi.model.files.Manager;
import com.bralevio.toyotoshi.webapi.FormData;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {

    private StubBackend backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Waits until the splash has queued an activity start, then takes it off the queue, so each
     * call returns the newest landing and not an older one.
     */
    private static Intent landing(SplashActivity splash) {
        Backend.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartDownloadsEverythingAndASecondStartReadsItFromDisk() throws Exception {
        backend = Backend.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent menu = landing(splash);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The feed travels as a JSON string under the extra FormData.FEED, and it is parsed back
        // to a Map for CarBrand.extractBrands.
        Map feed = new Gson().fromJson(menu.getStringExtra("FormData.FEED"), Map.class);
        ArrayList<CarBrand> brands = CarBrand.extractBrands(feed);
        assertEquals(5, brands.size());
        // A fresh stub gives the first registration the id 1.
        assertEquals(1, Device.restore(splash).getId());
        for (CarBrand brand : brands) {
            File logo = new File(new Manager(splash).craftPath("CarBrand", brand.getId()));
            assertTrue(logo.length() > 0);
            assertNotNull(splash.readConfig(CarBrand.getModelsKey(brand)));
        }
        assertTrue(splash.readConfig(CarBrand.getModelsKey(brands.get(0))).contains("Hiluxe"));

        // With the backend stopped, the second splash can only succeed from what the first one
        // stored, and the null field makes the @After hook skip the stopped stub.
        backend.stop();
        backend = null;
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent second = landing(again);
        assertEquals(MenuActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(feed, new Gson().fromJson(second.getStringExtra("FormData.FEED"), Map.class));
    }

    @Test
    public void storedFormDataWithNothingInItIsDownloadedAndStoredAgain() throws Exception {
        backend = Backend.start();
        // This activity is never set up; it only serves as a Context to persist an empty FormData
        // before the real splash starts.
        new FormData(new HashMap()).persist(Robolectric.buildActivity(SplashActivity.class).get());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MenuActivity.class.getName(), landing(splash).getComponent().getClassName());
        assertEquals(5, CarBrand.extractBrands(FormData.restore(splash).getData()).size());
    }

    @Test
    public void withTheBackendDownItAsksForATouchThatRetries() throws Exception {
        // No backend runs yet, so the first attempt must fail.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View message = splash.findViewById(R.id.message);

        Backend.until(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Verifique su conexión de red", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.progressbar).getVisibility());

        backend = Backend.start();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) starts the retry, and the message hides at once, before
        // the download finishes.
        splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.INVISIBLE, message.getVisibility());
        assertEquals(MenuActivity.class.getName(), landing(splash).getComponent().getClassName());
    }
}
