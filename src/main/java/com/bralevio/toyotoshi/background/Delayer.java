/*
 * Waits a fixed delay, then keeps checking another background job every 100 ms until that job has
 * finished, and finally calls onFinished. It works as a three-state machine: task sleeps according
 * to the status, and postTask checks the watched job and picks the next status. transition stores
 * the new status and starts this job again.
 */
package com.bralevio.toyotoshi.background;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Background;
import org.cyvabex.maizdroide.core.Logcat;

public abstract class Delayer extends Background {

    private static final long LOOPING_DELAY = 100L;

    private enum Status {
        LOCKED, LOOPING, DONE,
    }

    private long ms;
    private Background bg;
    private Status status;

    public Delayer(AppActivity parent, Background bg, long ms) {
        super(parent);
        this.ms = ms;
        this.bg = bg;
        this.status = Status.LOCKED;
    }

    @Override
    public Object[] preTask() {
        return null;
    }

    @Override
    public Object task(Object... args) {
        // In DONE nothing sleeps, so the last round only carries the status on to postTask.
        switch (this.status) {
            case LOCKED:
                lockedTask();
                break;
            case LOOPING:
                loopingTask();
                break;
        }
        return null;
    }

    private void lockedTask() {
        try {
            Thread.sleep(this.ms);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early; the flag is restored and the round goes on as if
            // the wait had passed.
            Thread.currentThread().interrupt();
            Logcat.exception("InterruptedException @ Delayer::lockedTask()", e);
        }
    }

    private void loopingTask() {
        try {
            Thread.sleep(LOOPING_DELAY);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Logcat.exception("InterruptedException @ Delayer::loopingTask()", e);
        }
    }

    @Override
    public void postTask(Object result) {
        switch (this.status) {
            case LOCKED:
                onLocked();
                break;
            case LOOPING:
                onLooping();
                break;
            case DONE:
                this.onFinished();
                break;
        }
    }

    private void onLooping() {
        if (this.bg.isFinished()) {
            this.transition(Status.DONE);
        } else {
            this.start();
        }
    }

    /**
     * Checked once after the first delay. With ms 500 and a job ending at 250 ms, this goes
     * straight to DONE; a job ending at 730 ms leads to LOOPING checks at about 600, 700 and 800
     * ms, and the last one goes to DONE.
     */
    private void onLocked() {
        if (this.bg.isFinished()) {
            this.transition(Status.DONE);
        } else {
            this.transition(Status.LOOPING);
        }
    }

    private void transition(Status status) {
        this.status = status;
        this.start();
    }

    public abstract void onFinished();

    @Override
    public void progress(Integer... args) {
    }

}
