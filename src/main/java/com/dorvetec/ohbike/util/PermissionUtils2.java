/*
 * Requests Android runtime permissions, reports the outcome through the shared static
 * permissionCallback, and shows a single reusable dialog that sends the user to system settings.
 * Each request helper fills a PermissionRequest whose appOps, permissionKeys and permissions
 * arrays are parallel by index, then hands it to requestPermissions. Below API 23 the outcome is
 * decided at once from app-op checks in checkPermissionOp. From API 23 the system prompt is
 * launched, and the outcome is reported later, when onRequestPermissionsResult is given the grant
 * results. The requestCode passed to the callback tells the receiver which helper started the
 * request, and permissionCallback is read at the moment the outcome is reported.
 */
package com.dorvetec.ohbike.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class PermissionUtils2 {
    /**
     * One dialog instance is shared by all callers, so repeated calls while it is visible do not
     * stack dialogs.
     */
    private  static AlertDialog permissionDialog;
    public static PermissionCallback permissionCallback;
    /**
     * Records the flag argument of the most recent showPermissionDialog call that reached an
     * Activity.
     */
    public static boolean settingsDialogFlag;

    /**
     * Returns the app-op mode for op as reported by AppOpsManager.checkOp, which is called by
     * reflection with the calling uid and this package. It returns -1 below API 19. If reflection
     * fails, it returns the noteOpNoThrow result for per from API 23, or -2 otherwise.
     */
    public static int checkPermissionOp(Context context, int op, String per){
        if (Build.VERSION.SDK_INT >= 19) {
            Object systemService = context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = systemService.getClass();
            Method checkOp = null;
            try {
                // getDeclaredMethod searches only the runtime class of the service object, so
                // checkOp must be declared there and not inherited. Any lookup or invocation error
                // falls through to the catch.
                checkOp = clazz.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                return (int) checkOp.invoke(systemService, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= 23) {//大于6.0
                    // The fallback identifies the op by its string name per and uses the app's own
                    // uid from ApplicationInfo instead of the Binder calling uid.
                    return androidx.core.app.AppOpsManagerCompat.noteOpNoThrow(context, per,
                            context.getApplicationInfo().uid, context.getPackageName());
                }
                return -2;//检测失败返回-2
            }
        }
        return -1;//不处理低版本
    }

    /**
     * Shows the settings prompt only for an Activity context; msg and the button texts take effect
     * only when a new dialog is built.
     */
    public static void showPermissionDialog(Context context, String msg, String negativeText, String positiveText, boolean flag){
        if (context == null || !(context instanceof Activity)){
            return;
        }
        settingsDialogFlag = flag;
        // While the previous dialog is still showing, the call does nothing and the new texts are
        // ignored. Once it is hidden, the old instance is dropped and the method recurses once to
        // build a fresh dialog with the current texts and context.
        if (permissionDialog == null){
            permissionDialog = new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens the top-level system Settings screen, not the app's own
                            // details page.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            permissionDialog.dismiss();
                        }
                    }).setCancelable(true).create();
            permissionDialog.show();
        }else{
            if(!permissionDialog.isShowing()){
                permissionDialog = null;
                showPermissionDialog(context, msg, negativeText, positiveText, flag);
            }
        }

    }

    /**
     * Any exception in the request is caught and printed, for example a non-Activity context
     * failing the cast, or appOps or permissionKeys being shorter than permissions; in that case
     * no callback fires.
     */
    public static void requestPermissions(Context context,PermissionRequest permissionRequest){
        try {
            int requestCode = permissionRequest.requestCode;
            int size = permissionRequest.permissions.length;
            ArrayList<String> failedPers = new ArrayList<>();
            if (Build.VERSION.SDK_INT < 23) {//6.0才用动态权限
                // Example: below API 19, checkPermissionOp returns -1 for every entry, which is
                // neither MODE_ALLOWED nor -2, so every permission lands in failedPers and
                // onGrantedFailed is called.
                for (int i = 0; i < size; i++) {
                    int result = checkPermissionOp(context, permissionRequest.appOps[i], permissionRequest.permissionKeys[i]);
                    // MODE_ALLOWED and -2 pass, MODE_DEFAULT takes the compatibility path. MODE_IGNORED
                    // and any other mode count as failed.
                    if (result == AppOpsManager.MODE_IGNORED){
                        failedPers.add(permissionRequest.permissions[i]);
                    }else if (result == AppOpsManager.MODE_DEFAULT){//使用兼容模式
                        if(androidx.core.content.ContextCompat.checkSelfPermission(context,permissionRequest.permissions[i])!= PackageManager.PERMISSION_GRANTED){
                            androidx.core.app.ActivityCompat.requestPermissions((Activity) context, new String[]{permissionRequest.permissions[i]},requestCode);
                        }else {//已经授权了
                            if (permissionCallback!= null){
                                permissionCallback.onGrantedSuccessful(requestCode);
                            }
                        }
                        return;
                    }else if (result != AppOpsManager.MODE_ALLOWED && result != -2){
                        failedPers.add(permissionRequest.permissions[i]);
                    }
                }
                if (failedPers.size()>0){
                    permissionCallback.onGrantedFailed(requestCode, failedPers);
                }else{
                    permissionCallback.onGrantedSuccessful(requestCode);
                }
            }else {
                // From API 23 all permissions go to the system prompt in one call and no callback
                // fires here; the answer is reported through onRequestPermissionsResult with the
                // same requestCode.
                androidx.core.app.ActivityCompat.requestPermissions((Activity) context, permissionRequest.permissions, requestCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns the system's grant results into one callback. permissions[i] counts as failed when
     * grantResults[i] is not granted, so permissions must be at least as long as grantResults. An
     * empty grantResults array yields no failures and therefore onGrantedSuccessful.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> failed = new ArrayList<>();
        int length = grantResults.length;
        for (int i = 0; i < length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                failed.add(permissions[i]);
            }
        }
        if (permissionCallback != null) {
            if (failed.size() > 0) {
                permissionCallback.onGrantedFailed(requestCode, failed);
            } else {
                permissionCallback.onGrantedSuccessful(requestCode);
            }
        }
    }

    /**
     * When only is true, camera is requested alone under code 1005. Otherwise camera and
     * write-storage are requested together under code 1000, and the failure list can hold either
     * or both.
     */
    public static void requestCameraAndStorage(Context context, boolean only){
        PermissionRequest permissionRequest = new PermissionRequest();
        if (only){
            permissionRequest.appOps = new int[]{26};
            permissionRequest.permissionKeys = new String[]{"android:camera"};
            permissionRequest.permissions = new String[]{Manifest.permission.CAMERA};
            permissionRequest.requestCode = 1005;
        }else{
            permissionRequest.appOps = new int[]{26, 60};
            permissionRequest.permissionKeys = new String[]{"android:camera","android:write_external_storage"};
            permissionRequest.permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            permissionRequest.requestCode = 1000;
        }
        requestPermissions(context, permissionRequest);
    }
    /**
     * Makes the same camera request under code 1010 when isFlag is true and 1009 when it is false,
     * so the callback can tell the two callers apart.
     */
    public static void requestCameraWithFlag(Context context, boolean isFlag){
        PermissionRequest permissionRequest = buildCameraRequest();
        if (isFlag){
            permissionRequest.requestCode = 1010;
        }else{
            permissionRequest.requestCode = 1009;
        }
        requestPermissions(context, permissionRequest);
    }
    public static void requestCamera(Context context){
        PermissionRequest permissionRequest = buildCameraRequest();
        permissionRequest.requestCode = 1011;
        requestPermissions(context, permissionRequest);
    }
    /**
     * Leaves requestCode at its default of 0, so each caller sets it before requesting.
     */
    private static PermissionRequest buildCameraRequest(){
        PermissionRequest permissionRequest = new PermissionRequest();
        permissionRequest.appOps = new int[]{26};
        permissionRequest.permissionKeys = new String[]{"android:camera"};
        permissionRequest.permissions = new String[]{Manifest.permission.CAMERA};
        return permissionRequest;
    }
    public static void requestReadStoragePermission(Context context){
        PermissionRequest permissionRequest = new PermissionRequest();
        permissionRequest.appOps = new int[]{59};
        permissionRequest.permissionKeys = new String[]{"android:read_external_storage"};
        permissionRequest.permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        permissionRequest.requestCode = 1001;
        requestPermissions(context, permissionRequest);
    }

    /**
     * Fine and coarse location are requested together under code 1008, with the AppOpsManager
     * op-name constants as the keys for the compat fallback.
     */
    public static void requestLocationPermission(Context context){
        PermissionRequest permissionRequest = new PermissionRequest();
        permissionRequest.appOps = new int[]{2, 0};
        permissionRequest.permissionKeys = new String[]{AppOpsManager.OPSTR_FINE_LOCATION, AppOpsManager.OPSTR_COARSE_LOCATION};
        permissionRequest.permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        permissionRequest.requestCode = 1008;
        requestPermissions(context, permissionRequest);
    }

}
