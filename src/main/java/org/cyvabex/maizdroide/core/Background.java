/*
 * Runs a subclass's job on a shared cached thread pool and hands the result back to the main
 * thread through a Handler. start wires the steps together, stop and the cancelled flag cut a run
 * short, and finished tells callers whether postTask has been reached.
 */
package org.cyvabex.maizdroide.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cyvabex.maizdroide.AppActivity;

/**
 * Work bound to an activity, run like an AsyncTask: each start() runs preTask on the calling
 * (main) thread, waits the run's delay, runs task on a worker thread and hands its result to
 * postTask on the main thread. postTask may start the next run. Every Background registers itself
 * with its activity under its task name, which stops it on destroy when isFinishOnDestroy().
 */
public abstract class Background {

    /**
     * Shared by every Background; a cached pool creates threads as needed, so a run never waits
     * behind another.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private final AppActivity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Async async;
    /**
     * Volatile, so a read on any thread sees the latest write by stop or by the main-thread post.
     */
    private volatile boolean finished;

    public Background(AppActivity activity) {
        this.activity = activity;
    }

    public AppActivity getActivity() {
        return activity;
    }

    public abstract String getTaskName();

    public abstract Object[] preTask();

    public abstract Object task(Object... params);

    public abstract void postTask(Object result);

    public abstract void progress(Integer... values);

    public void start() {
        activity.addBackground(getTaskName(), this);
        // Created before preTask is evaluated as execute's argument, so a preTask that calls
        // getAsync().setDelay sets this run's delay, not the previous run's.
        async = new Async();
        // Reset before preTask runs, so isFinished is false from the very start of a run.
        finished = false;
        async.execute(preTask());
    }

    /**
     * Cancels the run in flight: its task's result never reaches postTask.
     */
    public void stop() {
        if (async != null) {
            // The flag is checked before task runs and again before postTask; a task that is
            // already running still completes, and only its result is discarded.
            async.cancelled = true;
        }
        finished = true;
    }

    /**
     * True once a run's postTask has been reached, or the run was stopped.
     */
    public boolean isFinished() {
        return finished;
    }

    public boolean isFinishOnDestroy() {
        return true;
    }

    /**
     * The run that start() is making; preTask may set its delay.
     */
    public Async getAsync() {
        return async;
    }

    public class Async {
        private volatile int delay;
        private volatile boolean cancelled;

        public void setDelay(int ms) {
            this.delay = ms;
        }

        private void execute(final Object[] params) {
            WORKERS.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A delay of 0 (the default) sleeps no time; an interrupt ends the wait
                        // early, the interrupt flag is restored and task still runs.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    if (cancelled) {
                        return;
                    }
                    final Object result = task(params);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                // Set first, so a run that postTask starts counts as unfinished.
                                finished = true;
                                postTask(result);
                            }
                        }
                    });
                }
            });
        }
    }
}
