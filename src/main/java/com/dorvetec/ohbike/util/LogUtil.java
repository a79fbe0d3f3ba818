/*
 * Keeps app-wide logging state: a debug switch, an extras map and a comma-separated log line that
 * grows with codes. appendLog builds the line's header from device and user state on first use,
 * replaces its leading -1 with the session id once one is known, and appends each code.
 * sendLogRequest works apart from that line: it wraps an event in a LocationReport and uploads it
 * through the activity's API client on the UI thread.
 */
package com.dorvetec.ohbike.util;

import android.os.Build;
import android.util.ArrayMap;
import android.util.Log;

import com.dorvetec.ohbike.model.AppState2;
import com.dorvetec.ohbike.model.GeoPoint;
import com.dorvetec.ohbike.data.LocationReport;
import com.dorvetec.ohbike.wxapi.BaseActivity;

public class LogUtil {
    public static boolean debugEnabled;
    public static boolean channelSet = false;
    public static ArrayMap<String, String> extras;
    /**
     * Writes at error level, and only when debugEnabled is true.
     */
    public static void logDebug(String tag, String msg){
        if (debugEnabled) Log.e(tag, msg);
    }
    public static volatile StringBuffer logBuffer;
    public static void appendLog(int code) {
        // After a leading -1 the header holds user id, device id, OS release, device code, brand,
        // model with spaces turned into hyphens, app version and channel.
        if(logBuffer == null) {
            logBuffer = new StringBuffer();
            String model = Build.MODEL.replace(" ","-");
            logBuffer.append("-1,")
                    .append(AppState2.userInfo.userId)
                    .append(","+AppState2.appInfo.deviceId)
                    .append(",Android:"+ Build.VERSION.RELEASE)
                    .append(","+AppState2.deviceInfo.deviceCode)
                    .append(","+Build.BRAND)
                    .append(","+ model)
                    .append(","+AppState2.mapSettings.appVersion)
                    .append(","+AppState2.appInfo.channel);
        }
        // The first two characters are the -1 placeholder, so with session "abc" the line
        // "-1,42,..." becomes "abc,42,...". channelSet makes this happen only once, so a later
        // change of session id is not written.
        if (!AppState2.appInfo.sessionId.equals("")&& !channelSet) {
            channelSet = true;
            logBuffer.replace(0, 2, AppState2.appInfo.sessionId);
            logDebug("frgrger", AppState2.appInfo.sessionId);
        }
        // Each code is appended after a comma; for example, code 7 adds ",7".
        String newCode = ","+code;
        logBuffer.append(newCode);
    }
    public static void putExtra(String key, String value) {
        // Created on first use; a repeated key replaces its earlier value.
        if (extras == null) extras = new ArrayMap<>();
        extras.put(key, value);
    }
    public static void sendLogRequest(final BaseActivity activity, String event_name, String content) {
        final LocationReport report = new LocationReport();
        report.timestamp = ActivityUtil.getTimestamp();
        report.content = content;
        report.label = event_name;
        // Falls back to (0.0, 0.0) when there is no map manager or no current location.
        GeoPoint location = (activity.getMapmanager()!= null && activity.getMapmanager().currentLocation != null)? activity.getMapmanager().currentLocation:new GeoPoint(0.0, 0.0);
        report.location = location;
        // The upload is posted to the main activity's UI thread, so it runs after this method has
        // returned.
        activity.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getApiClient().uploadAppLog(report);
            }
        });
    }
}
