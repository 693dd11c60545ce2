/*
 * Checks that screens needing stored form data, started with none present, finish and restart the
 * splash; WorkshopsActivity also names itself so the splash can return there.
 */
package com.bralevio.toyotoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Without stored form data (or with data over a day old) the screens that read it go back to the
 * splash, which downloads it again.
 */
@RunWith(RobolectricTestRunner.class)
public class NoFormDataTest {

    /**
     * Each screen is built without the backend or fetch, so nothing is stored and every screen
     * must bounce.
     */
    private static Intent bounce(Class<? extends Activity> screen) {
        // As on a device, an activity that finishes in onCreate is not resumed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).create();
        // A screen that finished in onCreate is left uncreated further; otherwise it is started
        // and resumed so checks made in those callbacks also run.
        if (!controller.get().isFinishing()) {
            controller.start().resume();
        }
        Activity activity = controller.get();
        assertTrue(activity.isFinishing());
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        return splash;
    }

    @Test
    public void eachScreenThatReadsFormDataGoesBackToTheSplash() {
        bounce(PersonalDataActivity.class);
        bounce(CarDataActivity.class);
        bounce(ScheduleActivity.class);
        bounce(ConfirmActivity.class);
        bounce(MenuActivity.class);
        bounce(MapActivity.class);
        // Only the workshops screen is checked for the "Activity.BounceBack" extra, which carries
        // "Workshops".
        assertEquals("Workshops", bounce(WorkshopsActivity.class).getStringExtra("Activity.BounceBack"));
    }
}
