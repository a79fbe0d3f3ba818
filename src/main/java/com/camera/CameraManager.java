/*
 * Keeps one shared android.hardware.Camera for the app and serializes the operations on it. init
 * creates the shared instance, and getInstance returns null until it has been called. openPreview
 * opens the back camera onto a surface, and startPreview, stopPreview and restartPreview control
 * frame drawing. switchCamera releases the open camera and reopens the one facing the other way.
 * Three flags (takingPicture, changingFlash, switchingCamera) let capture, flash change and switch
 * run only one at a time, and a SensorMonitor reports low light back through the CaptureListener
 * methods.
 */
package com.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import com.dorvetec.ohbike.util.ActivityUtil;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.SensorMonitor;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

import java.io.IOException;
import java.util.List;

/**
 * Singleton that owns the camera: opening, preview, flash, switching between
 * front and back camera and taking pictures.
 */
public final class CameraManager implements CaptureListener {
    /**
     * If reading the platform version throws NumberFormatException, a large value is used instead,
     * so every version comparison treats the device as newer than any listed release.
     */
    static final int SDK_INT;
    static {
        int sdkInt;
        try {
            sdkInt = Build.VERSION.SDK_INT;
        } catch (NumberFormatException nfe) {
            // Just to be safe
            sdkInt = 10000;
        }
        SDK_INT = sdkInt;
    }

    /**
     * Created once by init; stays null until then.
     */
    private static CameraManager instance;
    /**
     * True for every SDK above CUPCAKE; when false, stopPreview also clears the preview callback.
     */
    private final boolean useOneShotPreviewCallback;
    private final PreviewCallbackHandler previewHandler;
    private final BufferHandler bufferHandler;
    private final SensorMonitor sensorMonitor;

    /**
     * Guards one-time setup in openPreview. closeCamera resets it, so the next open reads the
     * camera's capabilities again and restarts the sensors.
     */
    private boolean initialized;
    // Requested camera for openCamera: 1 = front, 2 = back
    public int cameraFacing = 2;
    /**
     * Written both here and by PictureCallbackHandler. startPreview does nothing while it is true.
     */
    public boolean previewing;
    public boolean takingPicture = false;
    private boolean changingFlash = false;
    private boolean switchingCamera = false;
    private Camera camera;
    public final CameraHolder cameraHolder;
    private SurfaceHolder surfaceHolder;
    private Context mContext;

    private CameraManager(Context context) {
        cameraHolder = new CameraHolder(context);
        mContext = context;
        useOneShotPreviewCallback = SDK_INT > Build.VERSION_CODES.CUPCAKE;
        previewHandler = new PreviewCallbackHandler(cameraHolder, useOneShotPreviewCallback);
        bufferHandler = new BufferHandler();
        sensorMonitor = new SensorMonitor(context);
    }

    /**
     * Only the first call creates the instance; any context passed later is ignored.
     */
    public static void init(Context context) {
        if (instance == null)
            instance = new CameraManager(context);
    }

    public static CameraManager getInstance() {
        return instance;
    }

    /**
     * Opens the camera driver and initializes the hardware parameters.
     *
     * @param holder
     *            The surface object which the camera will draw preview frames into.
     * @throws IOException
     *             Indicates the camera driver failed to open.
     */
    public void openPreview(SurfaceHolder holder, boolean invert) throws IOException {
        // A camera is opened only when none is open, and it is always the back one (facing 2). An
        // already-open camera keeps its surface, but its parameters are still re-applied below on
        // every call.
        if (camera == null) {
            LogUtil.logDebug("dewfrrgtge", "openDriver");
            camera = openCamera(2);
            if (camera == null) {
                throw new IOException();
            }
            camera.setPreviewDisplay(holder);
            surfaceHolder = holder;
            if (!initialized) {
                initialized = true;
                cameraHolder.initFromCamera(camera);
                CameraLifecycle.onOpen();
                sensorMonitor.startSensors(true);
                LogUtil.logDebug("dwewfrfgegr", "initialized");

                // Sensor events then reach onPreviewStart and onLowLight on this instance.
                sensorMonitor.focusListener = this;
            }
            LogUtil.logDebug("dewfefwf", camera + "");
        }

        // Runs on every call, so a repeated openPreview with a different invert value changes the
        // parameters of the already-open camera.
        cameraHolder.applyCameraParameters(camera, invert);

    }

    /**
     * Closes the camera driver if still in use.
     */
    public void closeCamera() {
        if (camera != null) {
            // The lifecycle hook runs before release while the camera is still valid; clearing
            // initialized lets the next openPreview redo the sensor setup.
            CameraLifecycle.onClose();
            initialized = false;
            camera.release();
            LogUtil.logDebug("dewfrrgtge", "close");
            camera = null;
        }
    }

    /**
     * Tells the camera to start drawing preview frames.
     */
    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void restartPreview() {
        if (camera != null) {
            try {

                // Cleared before stopping, so if stopPreview or startPreview throws, previewing
                // stays false and the exception is only printed.
                previewing = false;
                camera.stopPreview();

                camera.startPreview();

                previewing = true;
                // Turns focus back on, since takePicture turns it off for the duration of the
                // capture.
                sensorMonitor.focusEnabled = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the argument straight into focusEnabled, so passing true turns sensor-driven focus
     * on. PictureCallbackHandler passes false after a capture.
     */
    public void setFocusLocked(boolean locked) {
        sensorMonitor.focusEnabled = locked;
    }

    public void takePicture(Camera.PictureCallback callback) {

        LogUtil.logDebug("daefwrfrw",
                "takePicture==" + changingFlash + "==" + takingPicture + "==" + switchingCamera);

        // takingPicture, changingFlash and switchingCamera keep capture, flash change and camera
        // switch from overlapping. PictureCallbackHandler clears takingPicture, or this method
        // when the camera refuses the capture.
        if (!takingPicture && camera != null && !changingFlash && !switchingCamera) {
            // Set before the hardware call, so any further takePicture, setFlashMode or
            // switchCamera call is ignored until the callback or the catch below clears it.
            takingPicture = true;
            sensorMonitor.focusEnabled = false;
            try {
                camera.takePicture(null, null, callback);
            } catch (RuntimeException e) {
                // The capture never started, so the flag and focus are restored here; otherwise
                // every later capture would be blocked.
                takingPicture = false;
                sensorMonitor.focusEnabled = true;
                e.printStackTrace();
            }
        }

    }

    /**
     * Asks the camera hardware to stop drawing preview frames.
     */
    public void stopPreview() {
        try {
            if (camera != null) {
                if (!useOneShotPreviewCallback) {
                    camera.setPreviewCallback(null);
                }

                previewing = false;
                camera.stopPreview();
                // The handlers are detached with null and 0 and the sensors stopped; any exception
                // during this is swallowed.
                previewHandler.setHandler(null, 0);
                bufferHandler.setHandler(null, 0);
                sensorMonitor.stopSensors();

            }
        } catch (Exception e) {

        }
    }

    public void setFlashMode(String mode) {
        // Flash is only changed on the back camera
        if (cameraFacing != 2) {
            return;
        }

        LogUtil.logDebug("daefwrfrw",
                "changeFlashStatus==" + changingFlash + "==" + takingPicture + "==" + switchingCamera);

        // Only one of the three operations may run at a time; changingFlash is cleared on both the
        // success and the failure path.
        if (camera != null && isOpen() && !changingFlash && !takingPicture && !switchingCamera) {
            try {
                changingFlash = true;

                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
                changingFlash = false;
            } catch (Exception e) {
                changingFlash = false;
            }
        }
    }

    /**
     * Returns true if the {@link Camera} is open.
     */
    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Scans every camera and keeps the last index seen for each facing. For example, with back at
     * index 0 and front at index 1, facing 1 opens index 1. cameraFacing is set to the request
     * even when no matching camera exists and null is returned; any facing other than 1 or 2 also
     * returns null.
     */
    public Camera openCamera(int facing) {
        int numCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        int frontIndex = -1;
        int backIndex = -1;
        for (int camIndex = 0; camIndex < numCameras; ++camIndex) {
            Camera.getCameraInfo(camIndex, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontIndex = camIndex;
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backIndex = camIndex;
            }
        }

        cameraFacing = facing;
        if (facing == 1) {
            if (frontIndex != -1) {
                return Camera.open(frontIndex);
            }
        } else if (facing == 2) {
            if (backIndex != -1) {
                return Camera.open(backIndex);
            }
        }
        return null;
    }

    public void switchToFrontCamera() {
        LogUtil.logDebug("dewfrrgtge", "changeToFrontCamera==" + cameraFacing + "==" + camera);
        // Only switches when the back camera is current, so repeated calls never toggle back to
        // it.
        if (cameraFacing == 2) {
            switchCamera();
        }
    }

    public void switchCamera() {
        try {

            LogUtil.logDebug("dewfrrgtge",
                    "changeCamera==" + changingFlash + "==" + takingPicture + "==" + switchingCamera);
            // Needs an open camera, a surface bound by openPreview, no other operation running,
            // and ActivityUtil.isIntervalElapsed(600L) to return true.
            if (camera != null && surfaceHolder != null && !switchingCamera && ActivityUtil.isIntervalElapsed(600L)
                    && !takingPicture && !changingFlash) {

                LogUtil.logDebug("ddee", switchingCamera + "");

                switchingCamera = true;
                previewing = false;

                setFlashMode("off");
                camera.stopPreview();
                camera.release();
                // Released: a failed open below leaves no camera, so the preview can open one again.
                camera = null;

                // Asks for the opposite facing; openCamera updates cameraFacing itself. If that
                // facing is absent, the back camera is requested next.
                if (cameraFacing == 1) {
                    camera = openCamera(2);
                } else if (cameraFacing == 2) {
                    camera = openCamera(1);
                }

                // Set before the preview has actually started; the catch clears it if anything
                // below throws.
                previewing = true;
                if (camera == null) {
                    camera = openCamera(2);
                }

                camera.setPreviewDisplay(surfaceHolder);
                // Always applies parameters with invert false, whatever value was last passed to
                // openPreview.
                cameraHolder.applyCameraParameters(camera, false);

                camera.startPreview();
                switchingCamera = false;
            }

        } catch (IOException | RuntimeException e) {
            // Both flags are reset when opening or binding a camera fails (camera stays null when
            // none could be opened).
            previewing = false;
            switchingCamera = false;
            e.printStackTrace();
        }

    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;

    }

    /**
     * No action when the preview starts.
     */
    @Override
    public void onPreviewStart() {

    }

    @Override
    public void onLowLight() {
        // Torch mode only takes effect on the back camera with no other operation running, but the
        // four buttons are set to 1 regardless. mContext must be a WXEntryActivity or these casts
        // throw ClassCastException.
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        ((WXEntryActivity) mContext).webDelegate.setFlashLightButtonTypeMotor(1);
        ((WXEntryActivity) mContext).webDelegate.setFlashLightButtonTypeV2(1);
        ((WXEntryActivity) mContext).webDelegate.setFlashLightButtonTypeV3(1);
        ((WXEntryActivity) mContext).webDelegate.setFlashLightButtonTypeJourney(1);
    }

    public void enableContinuousFocus() {
        // Only acts on an open camera that is previewing.
        if (camera == null || !previewing) {
            return;
        }
        List<String> focusModes = camera.getParameters().getSupportedFocusModes();
        for (String mode : focusModes) {
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode)) {
                // Any running autofocus is cancelled before continuous-picture mode is set;
                // nothing changes if the mode is not supported.
                camera.cancelAutoFocus();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(mode);
                camera.setParameters(parameters);
            }
        }
    }
}
