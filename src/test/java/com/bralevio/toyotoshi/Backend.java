package com.bralevio.toyotoshi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralevio.toyotoshi.service.MessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stub.StubBackend;

/**
 * The backend stand-in on the port that the build reserved (toyotoshi.backend points there), its
 * push messages, and a wait that runs the main looper while the app's worker threads go on.
 */
public final class Backend {

    /**
     * Integer.getInteger returns null when the system property is unset, and unboxing that null
     * throws while the class loads, so every test needs stub.port.
     */
    static final int PORT = Integer.getInteger("stub.port");

    public static StubBackend start() throws IOException {
        return StubBackend.start(PORT);
    }

    /**
     * Runs the splash until it opens the menu: form data, logos and models are then stored.
     */
    static void fetch() {
        // setup() takes the activity through create, start and resume, which sets off the splash's
        // download.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Taking the started intent off the queue means later checks on that shadow begin with
        // nothing pending.
        shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Sends a push message as the backend does, FCM's part played by handing its data (key,
     * value, ...) to the app's messaging service.
     */
    static void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Pairs are read as key then value, so an odd number of arguments throws on the last key;
        // a repeated key keeps its later value.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        Robolectric.setupService(MessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());
        // Runs whatever the service posted to the main thread, such as broadcasts and UI updates,
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void until(BooleanSupplier condition) {
        // The deadline is wall-clock time, because the work being waited for runs on real threads
        // that the looper's fake clock does not drive.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            // Time goes on for the looper too, so that delayed messages (Picasso's batches) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The wait cannot be resumed once interrupted, so it fails the test.
                throw new AssertionError(e);
            }
        }
    }
}
