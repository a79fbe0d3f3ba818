package com.dorvetec.ohbike.dialog.config;

import com.camera.BasePhotoTask;

/**
 * Shared handles: the photo task of the last capture (set by CameraPreview.applyCallback) and the
 * activity that takes push results (set by WXEntryActivity.onCreate).
 */
public class DialogConfig {
    public static BasePhotoTask photoTask;
    public static CameraCallback pushHandler;
}
