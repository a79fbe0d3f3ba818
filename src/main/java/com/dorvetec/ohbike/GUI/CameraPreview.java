/*
 * Hosts a camera preview surface inside a container the caller supplies, and drives the shared
 * CameraManager singleton. attachPreview inserts the SurfaceView at the given index and listens
 * for its surface; when the surface is created, the camera is opened, previewed and set to
 * continuous focus. detachPreview removes the surface and closes the camera. As a lifecycle
 * observer it detaches on ON_STOP and reattaches on ON_RESUME, where it also has the
 * WXEntryActivity's web delegate replace its take buttons. applyCallback takes a photo with a
 * handler chosen by mode.
 */
package com.dorvetec.ohbike.GUI;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.camera.BasePhotoTask;
import com.camera.CameraManager;
import com.camera.DrivingPhotoCapture;
import com.camera.PictureCallbackHandler;
import com.dorvetec.ohbike.dialog.config.DialogConfig;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.wxapi.BaseActivity;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback,LifecycleObserver {
    private SurfaceView surfaceView;
    /**
     * Set by attachPreview and cleared by detachPreview, so repeated calls to either do nothing.
     */
    public Boolean started = Boolean.valueOf(false);
    /**
     * Becomes true at the first surfaceCreated and is not cleared afterwards, so onResume
     * reattaches only once a surface has existed.
     */
    private Boolean surfaceReady = Boolean.valueOf(false);
    private Context mContext;
    private BasePhotoTask callbackMode1,callbackMode0;
    /**
     * Picks the handler in applyCallback: 1 uses DrivingPhotoCapture, 0 uses
     * PictureCallbackHandler, and other values take no picture.
     */
    public int mode = 0;
    private FrameLayout container;
    /**
     * Position among the container's children at which the surface is inserted.
     */
    private int index;

    public CameraPreview(Context context, FrameLayout container, int index) {
        super(context);
        mContext = context;
        this.container = container;
        this.index = index;
        CameraManager.init(mContext);
        surfaceView = new SurfaceView(context);
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Empty because the surface is added to the container, not to this group.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    public void attachPreview(){
        if(!started) {
            // The surface is sized to the container's dimensions at the moment of attaching.
            surfaceView.setLayoutParams(new FrameLayout.LayoutParams(container.getWidth(),container.getHeight()));
            // surfaceCreated on this object is what opens the camera.
            surfaceView.getHolder().addCallback(this);
            container.addView(surfaceView, index);
            surfaceView.setVisibility(VISIBLE);
            started = true;
        }
    }
    private void startCamera(){
        openCamera(surfaceView.getHolder());
    }
    public void detachPreview(){
        if(started) {
            container.removeView(surfaceView);
            releaseCamera();
            started = false;
        }
    }
    /**
     * Only modes 0 and 1 capture. Each handler is created once, reused, and published as
     * DialogConfig.photoTask before the capture. mContext must be a BaseActivity.
     */
    public void applyCallback(){
        if(CameraManager.getInstance() != null) {
            if (mode == 1) {
                if(callbackMode1 == null)
                callbackMode1 = new DrivingPhotoCapture((BaseActivity) mContext);
                DialogConfig.photoTask =  callbackMode1;
                CameraManager.getInstance().takePicture(callbackMode1);
            } else if(mode == 0) {
                if(callbackMode0 == null)
                callbackMode0 = new PictureCallbackHandler((BaseActivity) mContext);
                DialogConfig.photoTask =  callbackMode0;
                CameraManager.getInstance().takePicture(callbackMode0);
            }

        }
    }
    /**
     * Restarts the camera preview through CameraManager, and does nothing when no instance exists.
     */
    public void triggerFocus(){
        if(CameraManager.getInstance()!=null)
        CameraManager.getInstance().restartPreview();
    }

    private void releaseCamera() {
        // The preview is stopped before the camera is closed; removing the callback keeps a later
        // attach from registering twice.
        CameraManager.getInstance().stopPreview();
        CameraManager.getInstance().closeCamera();
        surfaceView.getHolder().removeCallback(this);
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        if(surfaceHolder == null)
            throw new IllegalStateException("No SurfaceHolder provided");
        // An already open camera is left alone, so a second surfaceCreated does not reopen it.
        if(CameraManager.getInstance().isOpen()){
            return;
        }

        // Opens the preview on the holder, starts it, records the previewing state and enables
        // continuous focus; any exception is caught here and not passed on.
        try {
            CameraManager.getInstance().openPreview(surfaceHolder,false);

            CameraManager.getInstance().startPreview();
            CameraManager.getInstance().setPreviewing(true);
            CameraManager.getInstance().enableContinuousFocus();
        }
        catch (Exception e){
        }
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        startCamera();
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        LogUtil.logDebug("deffefeef","surfaceChanged");
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        LogUtil.logDebug("deffefeef","surfaceDestroyed");

        // Only the previewing flag changes; the camera stays open until detachPreview releases it.
        if (CameraManager.getInstance() != null)
            CameraManager.getInstance().setPreviewing(false);
    }


    public void setFlashMode(String str) {
        if (CameraManager.getInstance() != null)
            CameraManager.getInstance().setFlashMode(str);
    }

    public void switchCamera() {
        if (CameraManager.getInstance() != null) {
            CameraManager.getInstance().switchCamera();
            // Continuous focus is enabled again for the newly selected camera.
            CameraManager.getInstance().enableContinuousFocus();
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        LogUtil.logDebug("dwfrefrg","camera onResume");
        // mContext must be a WXEntryActivity, as the casts below require; the four take-button
        // replacements run on every resume, whether or not the preview reattached.
        if(surfaceReady && !started)
        attachPreview();
        ((WXEntryActivity)mContext).webDelegate.replaceTakeButtons();
        ((WXEntryActivity)mContext).webDelegate.replaceTakeButtonsV3();
        ((WXEntryActivity)mContext).webDelegate.replaceTakeButtonsJourney();
        ((WXEntryActivity)mContext).webDelegate.replaceTakeButtonsMotor();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        LogUtil.logDebug("dwfrefrg","camera onStop");

        detachPreview();
    }


    /**
     * Returns the handler for mode 1 or 0, which stays null until applyCallback has used that
     * mode; any other value returns null.
     */
    public BasePhotoTask getCallback(int i) {
        if (i == 1) {
            return this.callbackMode1;
        }
        if (i == 0) {
            return this.callbackMode0;
        }
        return null;
    }
}
