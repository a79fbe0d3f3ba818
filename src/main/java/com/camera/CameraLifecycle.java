package com.camera;

/**
 * Hooks CameraManager runs when it opens and when it closes the camera. The torch is driven
 * through Camera.Parameters by CameraManager.setFlashMode, so nothing else needs switching here.
 */
final class CameraLifecycle {

    private CameraLifecycle() {
    }

    static void onOpen() {
    }

    static void onClose() {
    }
}
