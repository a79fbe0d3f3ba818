/*
 * Sends a named event to Flurry after setting the Flurry user id to the user id, or to the device
 * id when the user id is 0. Params are attached only when non-null, and exceptions are printed,
 * not rethrown.
 */
package com.dorvetec.ohbike.util;

import com.flurry.android.FlurryAgent;
import com.dorvetec.ohbike.model.AppState2;

import java.util.Map;

public class EventLogger {
    public static void logEvent(String eventName, Map params){
        try {
            if (AppState2.userInfo.userId != 0) FlurryAgent.setUserId(String.valueOf(AppState2.userInfo.userId));
            else FlurryAgent.setUserId(String.valueOf(AppState2.appInfo.deviceId));
            if (params != null) FlurryAgent.logEvent(eventName, params);
            else FlurryAgent.logEvent(eventName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
