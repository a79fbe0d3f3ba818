package com.dorvetec.ohbike.task;

import com.dorvetec.ohbike.task.callback.LocationFetchCallback;

/**
 * Waits for the camera to settle, then asks for a refresh through its callback, unless a newer
 * task has replaced it (cancelled) in the meantime. Runs on a background thread.
 */
public class LocationFetchTask implements Runnable {
    private static final long SETTLE_MILLIS = 500;

    public volatile boolean cancelled = false;
    private final LocationFetchCallback callback;

    public LocationFetchTask(LocationFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(SETTLE_MILLIS);
        } catch (InterruptedException e) {
            return;
        }
        if (!cancelled) {
            callback.onFinished();
        }
    }
}
