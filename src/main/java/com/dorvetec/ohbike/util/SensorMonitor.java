/*
 * Watches the light sensor and, for camera use, the accelerometer, and turns their readings into
 * focus and low-light callbacks on focusListener. startSensors registers one shared listener;
 * stopSensors unregisters it and clears the manager, so the two can be called again in turn.
 * Accelerometer events are posted through ThreadUtils and drive a small motion state machine in
 * handleMotion, which asks for a refocus once the device has moved and then held still for more
 * than 500 ms. Light readings at or below 12 lux while the camera is previewing report low light,
 * unless the static suppressFocus is set.
 */
package com.dorvetec.ohbike.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.camera.CameraManager;
import com.camera.CaptureListener;

import java.util.Calendar;

public class SensorMonitor {
    private SensorManager sensorManager;
    private Context mContext;

    private long lastMotionTime;
    private int lastX = 0;
    private int lastY = 0;
    private int lastZ = 0;
    /**
     * 0 means no reading since the last reset, 1 means still, and 2 means moving.
     */
    private int motionState = 0;
    private int initialMotionState = 1;

    boolean accelerometerEnabled = false;

    public boolean focusEnabled = true;
    public CaptureListener focusListener;
    Calendar calendar = null;
    boolean focusLocked = false;
    /**
     * Set when the device comes to rest after moving; cleared once the refocus fires or the state
     * is reset.
     */
    boolean pendingFocus = false;

    public static boolean suppressFocus = false;

    public SensorMonitor(Context context) {
        lastMotionTime = 0;
        mContext = context;
    }

    /**
     * Does nothing while sensors are already registered. The accelerometer is added only when
     * camera is true, and the motion state is cleared at that point so the first reading only
     * seeds the baseline.
     */
    public void startSensors(boolean camera) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor != null) {
                LogUtil.logDebug("dwewfrfgegr", "typeLightSensor");
                sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (camera) {
                Sensor accelerometerSensor =
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorManager.registerListener(
                        sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
                resetMotionState();
                accelerometerEnabled = true;
            }
        }
    }

    public void stopSensors() {
        if (sensorManager != null) {
            LogUtil.logDebug("dwewfrfgegr", "unRegister");
            sensorManager.unregisterListener(sensorListener);
            sensorManager = null;
        }
    }

    private void handleMotion(final SensorEvent event) {
        // Readings are truncated toward zero to whole units, so jitter within the same integer
        // never counts as movement.
        int x = (int) event.values[0];
        int y = (int) event.values[1];
        int z = (int) event.values[2];
        calendar = Calendar.getInstance();
        long stamp = calendar.getTimeInMillis();
        if (motionState != 0) {
            int dx = Math.abs(lastX - x);
            int dy = Math.abs(lastY - y);
            int dz = Math.abs(lastZ - z);
            // Example: a move from (0, 9, 1) to (1, 8, 1) gives dx 1, dy 1, dz 0 and a gap of
            // about 1.41, which exceeds 1.4 and marks moving. A change of 1 on a single axis gives
            // 1.0 and counts as still.
            double gap = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (gap > 1.4) {
                motionState = 2;
            } else {
                // The first still reading after movement starts the 500 ms settle timer. Movement
                // before the timer elapses sets state 2 again, and the next still reading restarts
                // the timer.
                if (motionState == 2) {
                    lastMotionTime = stamp;
                    pendingFocus = true;
                }
                if (pendingFocus && ((stamp - lastMotionTime) > 500L) && focusLocked == false) {
                    pendingFocus = false;

                    if (focusListener != null) {
                        focusListener.onPreviewStart();
                        LogUtil.logDebug("dwefewf","onCameraFocus" );
                    }
                }
                motionState = 1;
            }
        } else {
            // The first reading after a reset only stores the baseline position and time.
            lastMotionTime = stamp;
            motionState = 1;
        }

        lastX = x;
        lastY = y;
        lastZ = z;
    }

    private void resetMotionState() {
        motionState = 0;
        pendingFocus = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    private SensorEventListener sensorListener =
            new SensorEventListener() {
                @Override
                public void onAccuracyChanged(Sensor sensor, int i) {

                }

                @Override
                public void onSensorChanged(final SensorEvent event) {
                    if (event.sensor == null) {
                        return;
                    }

                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        ThreadUtils.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (focusEnabled) {
                                            handleMotion(event);
                                        }
                                    }
                                });
                    } else if (event.sensor.getType() == Sensor.TYPE_LIGHT && !suppressFocus
                            //这里是判断光线太暗
                            && event.values[0] <= 12.0F && focusListener != null
                            && CameraManager.getInstance().previewing) {
                        focusListener.onLowLight();
                    }
                }
            };
}
