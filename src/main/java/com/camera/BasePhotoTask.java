package com.camera;

import android.hardware.Camera;

/**
 * Base of the photo tasks that CameraPreview hands to CameraManager.takePicture and publishes as
 * DialogConfig.photoTask. Each step has one name: initPlaceholder (start), uploadPicture
 * (keep the shot), resumePreview (retake), fillMissingFiles and finishCapture (end of the set),
 * recycleBitmap (free the decoded pictures).
 */
public abstract class BasePhotoTask implements Camera.PictureCallback, CaptureCallbacks {

    public abstract void recycleBitmap();
}
