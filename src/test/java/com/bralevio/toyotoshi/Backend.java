package com.bralevio.toyotoshi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stub.StubBackend;

/**
 * The backend stand-in on the port that the build reserved (toyotoshi.backend points there), and
 * a wait that runs the main looper while the app's worker threads go on.
 */
final class Backend {

    static final int PORT = Integer.getInteger("stub.port");

    static StubBackend start() throws IOException {
        return StubBackend.start(PORT);
    }

    /**
     * Runs the splash until it opens the menu: form data, logos and models are then stored.
     */
    static void fetch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        shadowOf(splash).getNextStartedActivity();
    }

    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
