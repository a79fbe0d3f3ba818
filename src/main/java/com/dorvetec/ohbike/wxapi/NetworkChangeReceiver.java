/*
 * Turns connectivity broadcasts into the page's network flag. On each broadcast it reads the
 * active network and passes 1 or 0 to the bridge's setNetworkState.
 */
package com.dorvetec.ohbike.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvetec.ohbike.ohbikewebview.jsbridge.WebViewJsBridge;

/**
 * Registered by WXEntryActivity for android.net.conn.CONNECTIVITY_CHANGE; tells the page whether
 * the device is online (1) or not (0).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public WebViewJsBridge webDelegate;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before the bridge is set are dropped, so the page learns the
        // state only from later changes.
        if (webDelegate == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        boolean connected = networkInfo != null && networkInfo.isConnected();
        webDelegate.setNetworkState(connected ? 1 : 0);
    }
}
