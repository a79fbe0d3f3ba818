/*
 * Places a ZXing scanner view in a container the caller supplies, and manages its camera and a
 * scan beep. startScanning inserts the scanner at the given index and starts its camera and
 * scanning with the frame shown; stopScanning stops it, removes it and closes the CameraManager
 * camera, and a started flag keeps both idempotent. onResume restarts scanning if it ran before,
 * uses the ringer mode to decide whether to beep and prepares the beep player. onPause stops
 * scanning and onDestroy frees the scanner and the player.
 */
package com.dorvetec.ohbike.GUI;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.camera.CameraManager;
import com.dorvetec.bleeperbike.R;

import java.io.IOException;

public final class ScanQRCodeView extends ViewGroup implements SurfaceHolder.Callback {
    private Context mContext;
    private FrameLayout container;
    public ScanListener scanListener;
    private ZXingView scannerView;
    /**
     * Set by startScanning, and by surfaceCreated once permission is held; it is never cleared, so
     * onResume restarts any scanner that has run before.
     */
    private Boolean surfaceReady = Boolean.valueOf(false);
    private Boolean started = Boolean.valueOf(false);
    private int x = 0;
    private int y = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;
    private int index;
    private boolean needCapture = false;
    private boolean beepEnabled;
    private MediaPlayer beepPlayer;
    private boolean surfaceAvailable;
    /**
     * Overrides View.getHandler; each call makes a new Handler on the calling thread's Looper, so
     * it needs a thread that has one, and it never returns the same object twice.
     */
    public Handler getHandler(){
        return new Handler();
    }
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding after each play leaves the prepared player ready to start from the
            // beginning.
            mediaPlayer.seekTo(0);
        }
    };

    public ScanQRCodeView(Context context, FrameLayout container, int index, ZXingView scannerView) {
        super(context);
        this.scannerView = scannerView;
        this.mContext = context;
        this.container = container;
        this.index = index;
        CameraManager.init(this.mContext);
        surfaceAvailable = false;
    }

    public int getViewX() {
        return this.x;
    }

    public void setViewX(int i) {
        this.x = i;
    }

    public int getViewY() {
        return this.y;
    }

    public void setViewY(int i) {
        this.y = i;
    }

    public int getCropWidth() {
        return this.cropWidth;
    }

    public void setCropWidth(int i) {
        this.cropWidth = i;
    }

    public int getCropHeight() {
        return this.cropHeight;
    }

    public void setCropHeight(int i) {
        this.cropHeight = i;
    }

    public void setNeedCapture(boolean z) {
        this.needCapture = z;
    }

    public void startScanning() {
        if (!started) {
            container.addView(scannerView, index);
            scannerView.setVisibility(VISIBLE);
            scannerView.startCamera();
            scannerView.startSpotAndShowRect();
            started = true;
            // Lets onResume restart scanning after a pause has stopped it.
            surfaceReady = true;
        }
    }

    public void stopScanning() {
        if (started) {
            scannerView.stopCamera();
            container.removeView(scannerView);
            // Closes the CameraManager camera as well, beyond the scanner's own stopCamera.
            releaseCamera();
            started = false;
        }
    }

    public void onResume() {
        if(surfaceReady && !started)
            startScanning();
        beepEnabled = true;
        // A silent or vibrate ringer mode turns the beep off for this resume; the setting is
        // recomputed on every resume.
        if (((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            beepEnabled = false;
        }
        // initBeep builds the player only once; if the first resume had the beep off, a later
        // resume in normal mode builds it.
        initBeep();
    }
    public void onPause(){
        // stopCamera runs even when scanning has not started; stopScanning repeats it only when
        // started.
        scannerView.stopCamera();
        stopScanning();
    }
    public void onDestroy(){
        scannerView.onDestroy();
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Without camera permission it requests it on the Activity with code 1005 and returns
        // without marking the surface ready.
        if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) this.mContext, new String[]{Manifest.permission.CAMERA}, 1005);
            return;
        }
        surfaceReady = true;
        initSurface();
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceAvailable = false;
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    private void initSurface() {
    }

    private void releaseCamera() {
        CameraManager.getInstance().closeCamera();
    }

    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {

    }

    public void setFlashMode(String str) {
        // str must be non-null; "torch" turns the scanner's flashlight on and any other value
        // turns it off, and the mode is then passed on to CameraManager.
        if (str.equals("torch")) {
            if (scannerView != null) {
                scannerView.openFlashlight();
            }
        } else {
            if (scannerView != null) {
                scannerView.closeFlashlight();
            }
        }
        if (CameraManager.getInstance() != null) {
            CameraManager.getInstance().setFlashMode(str);
        }
    }

    private void initBeep() {
        if (this.beepEnabled && this.beepPlayer == null) {
            ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.beepPlayer = new MediaPlayer();
            this.beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.beepPlayer.setOnCompletionListener(this.completionListener);
            AssetFileDescriptor openRawResourceFd = getResources().openRawResourceFd(R.raw.beep);
            try {
                // The raw resource is given as an offset and length within a file descriptor; the
                // descriptor is closed once the source is set.
                this.beepPlayer.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
                openRawResourceFd.close();
                this.beepPlayer.setVolume(0.5f, 0.5f);
                this.beepPlayer.prepare();
            } catch (IOException e) {
                // A failed prepare leaves no player, so the next resume tries again if the beep is
                // on.
                this.beepPlayer = null;
            }
        }
    }

}
