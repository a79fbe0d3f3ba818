/*
 * Called by LocationFetchTask once its settle delay passes uncancelled.
 */
package com.dorvetec.ohbike.task.callback;

public interface LocationFetchCallback {
    void onFinished();
}
