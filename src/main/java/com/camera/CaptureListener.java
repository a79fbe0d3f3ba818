/*
 * Declares two notifications: preview has started, and light is low.
 */
package com.camera;

public interface CaptureListener {
    void onPreviewStart();

    void onLowLight();
}
