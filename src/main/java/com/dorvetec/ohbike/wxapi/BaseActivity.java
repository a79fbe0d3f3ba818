package com.dorvetec.ohbike.wxapi;

import android.content.Context;

import com.dorvetec.ohbike.dialog.ApiClient;
import com.dorvetec.ohbike.map.BikeMapManager;
import com.dorvetec.ohbike.ohbikewebview.jsbridge.WebViewJsBridge;

/**
 * What the bridge, network, map, camera and log classes reach the main screen through
 * (WXEntryActivity implements it).
 */
public interface BaseActivity {

    WebViewJsBridge getWebDelegate();

    ApiClient getApiClient();

    BikeMapManager getMapmanager();

    Context getContext();

    WXEntryActivity getMainActivity();
}
