package com.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * Camera settings for CameraManager: picks the preview size that best fits the screen, and applies
 * preview size, picture size, display orientation and focus mode to an open camera.
 */
final class CameraHolder {

    private final Context context;
    private Point cameraResolution;

    CameraHolder(Context context) {
        this.context = context;
    }

    /**
     * Reads the screen size and chooses the preview size closest to it in shape.
     */
    void initFromCamera(Camera camera) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Preview sizes are given in landscape, so the screen is compared the same way.
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = closestSize(parameters.getSupportedPreviewSizes(), longSide, shortSide);
        if (best == null) {
            best = parameters.getPreviewSize();
        }
        cameraResolution = best != null ? new Point(best.width, best.height) : new Point(longSide, shortSide);
    }

    /**
     * The preview size is chosen again for this camera, since a switch may bring one with other
     * sizes. invert turns the picture a further 180 degrees.
     */
    void applyCameraParameters(Camera camera, boolean invert) {
        initFromCamera(camera);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);

        Camera.Size picture = closestSize(parameters.getSupportedPictureSizes(),
                cameraResolution.x, cameraResolution.y);
        if (picture != null) {
            parameters.setPictureSize(picture.width, picture.height);
        }

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        camera.setParameters(parameters);

        int orientation = displayOrientation();
        if (invert) {
            orientation = (orientation + 180) % 360;
        }
        camera.setDisplayOrientation(orientation);
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * The usual formula from Camera.setDisplayOrientation for the side CameraManager has open.
     */
    private int displayOrientation() {
        CameraManager manager = CameraManager.getInstance();
        int wanted = manager != null && manager.cameraFacing == 1
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        boolean found = false;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                found = true;
                break;
            }
        }
        if (!found) {
            return 90;
        }

        int degrees = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The largest size whose shape is closest to width:height, or null for an empty list.
     */
    private static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty() || height == 0) {
            return null;
        }
        double wanted = (double) width / height;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.height == 0) {
                continue;
            }
            double diff = Math.abs((double) size.width / size.height - wanted);
            if (best == null || diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
