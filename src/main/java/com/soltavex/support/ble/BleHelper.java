/*
 * Singleton that stores the Application passed to init and also starts the scanner with it.
 */
package com.soltavex.support.ble;

import android.app.Application;

import com.soltavex.support.ble.utils.scan.BleScanner;

public final class BleHelper {
    public static final BleHelper INSTANCE = new BleHelper();

    private static Application application;

    private BleHelper() {

    }

    public final void init(Application app) {
        BleHelper.application = app;
        BleScanner.INSTANCE.init(app);
    }

    /**
     * Throws NullPointerException until init has stored an Application, so init must run first.
     */
    public final Application getApplication() {
        Application application = BleHelper.application;
        if (application != null) {
            return application;
        } else {
            throw (new NullPointerException("请先初始化BleModuleHelper"));
        }
    }
}
