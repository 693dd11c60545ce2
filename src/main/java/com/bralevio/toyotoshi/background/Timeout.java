/*
 * Polls another Background once per cycle until it finishes or a tick budget runs out, then calls
 * the subclass's done or timeup. Each check that finds it unfinished sleeps one second and counts
 * a tick, and postTask calls start again to repeat.
 */
package com.bralevio.toyotoshi.background;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Background;
import org.cyvabex.maizdroide.core.Logcat;

public abstract class Timeout extends Background {

    private long timeout;
    private Background bg;
    private boolean status;
    private long ticks;

    public Timeout(AppActivity activity, Background bg, long timeout) {
        super(activity);
        this.bg = bg;
        this.timeout = timeout;
        this.ticks = 0;
        this.status = false;
    }

    @Override
    public void progress(Integer... values) {

    }

    public abstract void done();

    public abstract void timeup();

    @Override
    public Object task(Object... objects) {
        if (bg.isFinished()) {
            this.status = true;
        } else {
            waitLoop();
        }
        return null;
    }

    private void waitLoop() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Logcat.exception("Exception @ Timeout::task()", e);
            Thread.currentThread().interrupt();
        }
        this.ticks++;
    }


    @Override
    public void postTask(Object result) {
        if (status) {
            done();
        } else if (ticks >= timeout) {
            bg.stop();
            timeup();
        } else {
            this.start();
        }
    }

    @Override
    public Object[] preTask() {
        return null;
    }
}
