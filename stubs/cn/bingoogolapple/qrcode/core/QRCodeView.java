// Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.core.QRCodeView (library not served): camera preview plus scanning.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera into its own SurfaceView. While spotting, each preview frame goes to
 * processData once; an empty result asks for the next frame, a text stops spotting and is handed
 * to the Delegate. The scan box of the library is not drawn.
 */
public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    /** Mean luminance (0..255) under which the surroundings count as dark. */
    private static final int AMBIENT_BRIGHTNESS_DARK = 60;

    protected Camera mCamera;
    protected Delegate mDelegate;
    protected boolean mSpotAble;
    private final SurfaceView mPreview;
    private boolean mSurfaceCreated;
    private boolean mPreviewing;
    private boolean mIsDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Opens the back camera (or the front one when there is no back camera, or camera 0 when no
     * camera is listed). A camera that cannot be opened is reported to the Delegate.
     */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        int cameraId = findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
        if (cameraId < 0) {
            cameraId = findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        try {
            mCamera = Camera.open(cameraId < 0 ? 0 : cameraId);
            mCamera.setDisplayOrientation(90);
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        if (mSurfaceCreated) {
            startPreview();
        }
    }

    public void stopCamera() {
        mSpotAble = false;
        if (mCamera != null) {
            try {
                mCamera.setOneShotPreviewCallback(null);
                mCamera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            mCamera.release();
            mCamera = null;
        }
        mPreviewing = false;
    }

    /** Starts the camera if needed and scans the next preview frames. */
    public void startSpotAndShowRect() {
        mSpotAble = true;
        startCamera();
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * Decodes the luminance plane of an NV21 frame (width x height pixels). Returns the text, or
     * null when the frame holds no code.
     */
    protected abstract String processData(byte[] data, int width, int height);

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (camera == null) {
            camera = mCamera;
        }
        if (!mSpotAble || data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        reportAmbientBrightness(data, size.width, size.height);

        String result = processData(data, size.width, size.height);
        if (result == null || result.isEmpty()) {
            camera.setOneShotPreviewCallback(this);
        } else {
            mSpotAble = false;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeSuccess(result);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
        }
        mPreviewing = false;
    }

    private void startPreview() {
        if (mCamera == null || mPreviewing) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
            mPreviewing = true;
            if (mSpotAble) {
                mCamera.setOneShotPreviewCallback(this);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || modes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /** Tells the Delegate when the mean luminance of a frame crosses the dark threshold. */
    private void reportAmbientBrightness(byte[] data, int width, int height) {
        long sum = 0;
        int count = 0;
        int pixels = width * height;
        for (int i = 0; i < pixels; i += 10) {
            sum += data[i] & 0xFF;
            count++;
        }
        boolean isDark = count > 0 && sum / count < AMBIENT_BRIGHTNESS_DARK;
        if (isDark != mIsDark) {
            mIsDark = isDark;
            if (mDelegate != null) {
                mDelegate.onCameraAmbientBrightnessChanged(isDark);
            }
        }
    }
}
