/*
 * Animates a progress bar from 0 toward 100 in repeated background cycles until a caller ends it
 * with finish or fail. Each cycle sets the delay in preTask, does no work in task, and in postTask
 * advances the bar and calls start again, so the bar keeps stepping on its own.
 */
package com.bralevio.toyotoshi.background;

import android.view.View;
import android.widget.ProgressBar;

import com.bralevio.toyotoshi.config.Hardcode;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Background;

public class ProgressAnimation extends Background {
    private ProgressBar progressbar;
    private final long increment;
    private static final int MAX = 100;

    private static final String LABEL = "ProgressAnimation";

    public ProgressAnimation(AppActivity activity, ProgressBar progressbar) {
        super(activity);
        this.progressbar = progressbar;
        this.progressbar.setMax(MAX);
        this.progressbar.setProgress(0);
        this.progressbar.setVisibility(View.VISIBLE);
        // This is computed after setMax, so 100 / 30 gives 3 by integer division.
        this.increment = progressbar.getMax() / 30;
    }

    @Override
    public Object task(Object... objects) {
        return null;
    }

    @Override
    public void progress(Integer... values) {}

    @Override
    public Object[] preTask() {
        this.getAsync().setDelay((int) Hardcode.PROGRESSBAR_ANIMATION_TICK);
        return null;
    }

    @Override
    public void postTask(Object result) {
        // Steps of 3 give 3, 6, … 99. The next step, 102, fails the check, so the cycle stops
        // restarting and the bar rests at 99 until finish sets it to 100.
        final int step = (int) (progressbar.getProgress() + increment);
        if (step < MAX) {
            progressbar.setProgress(step);
            this.start();
        }
    }

    public void finish() {
        if (progressbar != null) {
            this.progressbar.setProgress(MAX);
        }
        this.stop();
    }

    public void fail() {
        if (progressbar != null) {
            this.progressbar.setVisibility(View.INVISIBLE);
            this.progressbar.setProgress(0);

        }
        this.stop();
    }

    @Override
    public String getTaskName() {
        return LABEL;
    }
}
