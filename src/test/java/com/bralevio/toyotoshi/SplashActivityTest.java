/*
 * Robolectric check of the splash activity's first screen: the progress bar shows with a drawable,
 * the message view stays invisible with a typeface other than the default, and a dialog is still
 * showing when Play Services are absent.
 */
package com.bralevio.toyotoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startsWithItsLayoutDrawableAndFont() {
        // setup() runs create, start and resume, so the checks see the screen as it is first
        // shown.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        ProgressBar progress = splash.findViewById(R.id.progressbar);
        TextView message = splash.findViewById(R.id.message);
        assertNotNull(progress.getProgressDrawable());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, message.getVisibility());
        assertNotSame(Typeface.DEFAULT, message.getTypeface());
        // No Play Services here: Google's own dialog offers them, and the splash goes on.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
