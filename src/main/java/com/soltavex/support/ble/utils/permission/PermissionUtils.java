/*
 * Checks runtime permissions without asking the user. The permission factory expands the location
 * group into fine and coarse location, and callback stores a single listener. request checks each
 * permission against the Application from BleHelper, then calls onGranted or onDenied once.
 */
package com.soltavex.support.ble.utils.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.soltavex.support.ble.BleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查：permission(...) 收集权限（或权限组），callback(...) 设置回调，request() 给出结果。
 * The library holds only the Application, so request() shows no prompt: it reports whether every
 * permission is granted now (the app asks the user for location itself before connecting).
 */
public final class PermissionUtils {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private static final String GROUP_LOCATION = "android.permission-group.LOCATION";

    private final List<String> permissions = new ArrayList<>();
    private PermissionCallback callback;

    private PermissionUtils(String... permissions) {
        for (String permission : permissions) {
            // The location group is replaced by its two members so each is checked on its own; any
            // other name is kept as given.
            if (GROUP_LOCATION.equals(permission)) {
                this.permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                this.permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            } else {
                this.permissions.add(permission);
            }
        }
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        Context context = BleHelper.INSTANCE.getApplication();
        boolean granted = true;
        // Below Android 6.0, permissions are granted at install, so the loop is skipped and
        // granted stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    // The loop goes on after a denial; any single missing permission makes the
                    // result denied.
                    granted = false;
                }
            }
        }
        // Without a callback, the check runs but its result is not reported.
        if (callback == null) {
            return;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
