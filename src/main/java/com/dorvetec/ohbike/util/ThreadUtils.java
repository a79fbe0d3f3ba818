package com.dorvetec.ohbike.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's threads: a worker pool for background work and the main thread for posted work.
 */
public class ThreadUtils {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static volatile Handler mainHandler;

    /** Runs the task on a worker thread. */
    public static void runInBackground(Runnable task) {
        WORKERS.execute(task);
    }

    /** Runs the task on the main thread, after the work already queued there. */
    public static void post(Runnable task) {
        getMainHandler().post(task);
    }

    /** Runs the task now when on the main thread, else posts it there. */
    static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (ThreadUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }
}
