/*
 * Declares the five steps a photo capture task must provide.
 */
package com.camera;

public interface CaptureCallbacks {//相机拍照所要实现的任务
    void initPlaceholder();

    void fillMissingFiles();

    void finishCapture();

    void uploadPicture();

    void resumePreview();
}
