package com.dorvetec.ohbike.config;

import com.dorvetec.ohbike.model.AppState2;

/**
 * BleLockController's names for two of the shared state holders: the same objects as
 * AppState2.bleLockInfo and AppState2.appInfo.
 */
public class AppSession {
    public static final AppState2.BleLockInfo lockState = AppState2.bleLockInfo;
    public static final AppState2.AppInfo appInfo = AppState2.appInfo;
}
