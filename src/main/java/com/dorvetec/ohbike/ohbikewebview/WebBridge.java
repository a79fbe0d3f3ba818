/*
 * Relays calls made by the web page to native code for one host activity. In dispatchWebMessage,
 * most request names parse params as a JSON object and pass it to the host's ApiClient; image
 * uploads first pick a file from the camera preview or ImagePicker. handleNativeAction maps an
 * action name to a numeric id, then switches on that id. The work updates shared static state such
 * as Mode.currentMode, AppState and AppState2, or drives the map, camera, dialogs and links, and
 * every exception is swallowed. The singleton keeps the host from the first getInstance call, so
 * both methods act on that host.
 */
package com.dorvetec.ohbike.ohbikewebview;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.util.ArrayMap;
import android.util.Base64;
import android.view.View;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.activity.PromoDialog;
import com.dorvetec.ohbike.task.CyclingMonitor;
import com.dorvetec.ohbike.model.AppState;
import com.dorvetec.ohbike.model.AppState2;
import com.dorvetec.ohbike.model.GeoPoint;
import com.dorvetec.ohbike.data.LocationReport;
import com.camera.BasePhotoTask;
import com.camera.PictureCallbackHandler;
import com.dorvetec.ohbike.constant.Mode;
import com.dorvetec.ohbike.dialog.DialogHelper;
import com.dorvetec.ohbike.dialog.ApiClient;
import com.dorvetec.ohbike.map.listener.MapListenerHolder;
import com.dorvetec.ohbike.util.ActivityUtil;
import com.dorvetec.ohbike.util.EventLogger;
import com.dorvetec.ohbike.util.ImagePicker;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.PermissionUtils2;
import com.dorvetec.ohbike.util.SensorMonitor;
import com.dorvetec.ohbike.util.ThreadUtils;
import com.dorvetec.ohbike.wxapi.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class WebBridge {
    /**
     * Supplies the API client, web delegate, map manager and main activity; it is fixed by the
     * first getInstance call.
     */
    private BaseActivity host;
    private static  WebBridge instance;
    /**
     * Created on the first cyclingSwitch action that passes its checks, then reused, so this
     * bridge holds at most one monitor.
     */
    private CyclingMonitor cyclingMonitor;
    /**
     * Private, so the bridge can only be obtained through getInstance.
     */
    private WebBridge(BaseActivity host){
        this.host=host;
    }
     /**
      * Not synchronized. The first call fixes the host; later calls return the same bridge and
      * ignore their argument.
      */
     public static  WebBridge getInstance(BaseActivity host){
           if (instance==null){
               instance=new WebBridge(host);
           }
           return instance;
     }
     /**
      * Outside the two try blocks, building new JSONObject(params) throws JSONException to the
      * caller when params is not a JSON object. An unknown method name matches no case and does
      * nothing.
      */
     public void dispatchWebMessage(String method,String params) throws JSONException {
         switch (method) {
             case "getTransactionIDSignature":
                 // These signature and list requests only parse params and forward them to the
                 // matching ApiClient call.
                 host.getApiClient().requestTransactionId(new JSONObject(params));
                 break;

             case "getPaymentConfigSignature":
                 host.getApiClient().requestPaymentConfig(new JSONObject(params));
                 break;

             case "getHyperPayPaymentConfigSignature":
                 host.getApiClient().requestHyperPayPaymentConfig(new JSONObject(params));
                 break;

             case "sendPaymentResultBackToServer":
                 host.getApiClient().sendPaymentResult(new JSONObject(params));
                 break;

             case "getBikeListSignature":
                 host.getApiClient().requestBikeList(new JSONObject(params));
                 break;

             case "getKickScooterList":
                 host.getApiClient().requestKickScooterList(new JSONObject(params));
                 break;

             case "getEbikeList":
                 host.getApiClient().requestEbikeList(new JSONObject(params));
                 break;

             case "getScooterListSignature":
                 host.getApiClient().requestScooterList(new JSONObject(params));
                 break;

             case "getGeofenceSignature":
                 android.util.Log.v("geofening","signaturecallback");
                 // Each geofence kind is requested only while its answered flag on ApiClient is
                 // false, and AppState.geofenceRequested is set before the request. The boolean
                 // argument is false here and true for the motor, kick-scooter and e-bike kinds.
                 if (!ApiClient.geofenceAnswered) {
                     AppState.geofenceRequested = true;
                     host.getApiClient().requestGeofence(new JSONObject(params),false);
                 }
                 break;

             case "getMotorGeofenceSignature":
                 if (!ApiClient.motorGeofenceAnswered) {
                     AppState.geofenceRequested = true;
                     host.getApiClient().requestMotorGeofence(new JSONObject(params),true);
                 }
                 break;

             case "getKickScooterGeofenceSignature":
                 if (!ApiClient.kickScooterGeofenceAnswered) {
                     AppState.geofenceRequested = true;
                     host.getApiClient().requestKickScooterGeofence(new JSONObject(params),true);
                 }
                 break;

             case "getEBikeGeofenceSignature":
                 if (!ApiClient.eBikeGeofenceAnswered) {
                     AppState.geofenceRequested = true;
                     host.getApiClient().requestEBikeGeofence(new JSONObject(params),true);
                 }
                 break;

             case "uploadDrivingImage":
                 // Sends a remote log entry before uploading the driving license with the parsed
                 // params.
                 LogUtil.sendLogRequest(host,"NativeUploadDriving.uploadDrivingPicture",  "{\"des\":\"webuploadDrivingImageSingnature\"}");
                 LogUtil.logDebug("dwdewfrffgr","webuploadDrivingImageSingnature=="+params);
                 host.getApiClient().uploadDrivingLicense(new JSONObject(params));
                 break;

             case "uploadEndOrderImage":
                 try {
                     File savedFile = null;
                     PictureCallbackHandler endOrderJpegCallback = null;
                     // The saved photo is taken from the camera preview's first callback, and only
                     // when that callback is a PictureCallbackHandler. With no preview or another
                     // callback type, savedFile stays null and is passed to the upload as null.
                     if (host.getMainActivity().cameraPreview != null) {
                         BasePhotoTask photoTask = host.getMainActivity().cameraPreview.getCallback(0);
                         if (photoTask != null && photoTask instanceof PictureCallbackHandler) {
                             LogUtil.logDebug("dwfregtet","pictureCallback!=null");
                             endOrderJpegCallback = (PictureCallbackHandler) photoTask;
                         }
                     }

                     if (endOrderJpegCallback != null) {
                         LogUtil.logDebug("dwfregtet","endOrderJpegCallback!=null");
                         savedFile = endOrderJpegCallback.savedFile;
                     }
                     host.getApiClient().uploadEndTripPicture(new JSONObject(params), savedFile);
                 } catch (Exception e) {
                     // Any failure here, including bad JSON in params, is reported to the web side
                     // instead of thrown. One app-name match reports the journey upload as
                     // successful; every other app gets the native-error callback. A log request
                     // with the exception text follows.
                     if (AppState2.appInfo.appName.toLowerCase().contains("bleeper")) {
                         host.getWebDelegate().uploadSuccessJourney();
                     } else {
                         host.getWebDelegate().reportJourneyUploadNativeError();
                     }
                     String extras = "{\"des\":\"websignature uploadEndOrderImage exception\",\"exception\":\"" + e.toString() + "\"}";
                     LogUtil.sendLogRequest(host,"NativeBLE.uploadEndTripPicture", extras);
                 }
                 break;

             case "uploadMotorEndOrderImage":
                 try {
                     File savedFile = null;
                     PictureCallbackHandler endOrderJpegCallback = null;
                     // Same file lookup as uploadEndOrderImage, but it uses the motor upload call,
                     // and any failure reports the motor native error.
                     if (host.getMainActivity().cameraPreview != null) {
                         BasePhotoTask photoTask = host.getMainActivity().cameraPreview.getCallback(0);
                         if (photoTask != null && photoTask instanceof PictureCallbackHandler) {
                             LogUtil.logDebug("dwfregtet","pictureCallback!=null");
                             endOrderJpegCallback = (PictureCallbackHandler) photoTask;
                         }
                     }

                     if (endOrderJpegCallback != null) {
                         LogUtil.logDebug("dwfregtet","endOrderJpegCallback!=null");
                         savedFile = endOrderJpegCallback.savedFile;
                     }
                     host.getApiClient().uploadMotorEndTripPicture(new JSONObject(params), savedFile);
                 } catch (Exception e) {
                     host.getWebDelegate().reportMotorUploadNativeError();
                     String extras = "{\"des\":\"websignature uploadMotorEndOrderImage exception\",\"exception\":\"" + e.toString() + "\"}";
                     LogUtil.sendLogRequest(host,"NativeBLE.uploadMotorEndTripPicture", extras);
                 }
                 break;

             case "recharge":
                 host.getApiClient().requestRecharge(new JSONObject(params));
                        break;

                    case "uploadAvatarImage":
                        // Both avatar uploads read the file named by the main activity's imagePath
                        // through ImagePicker, so that path must point at the chosen image before
                        // this request arrives.
                        File imageFile = ImagePicker.getImageFile(host.getMainActivity().imagePath, host.getMainActivity());
                        host.getApiClient().uploadFileWithProgress(imageFile,new JSONObject(params)
                        );
                        break;

                    case "uploadDrivingAvatarImage":
                        File imageFile2 = ImagePicker.getImageFile(host.getMainActivity().imagePath, host.getMainActivity());
                        host.getApiClient().uploadFileWithProgress(imageFile2,new JSONObject(params)
                        );
                        break;

                    case "uploadNormalImage":
                        // Uses ImagePicker.cameraImagePath and does not parse params. An empty
                        // path skips both the loading bar and the upload.
                        if (!ImagePicker.cameraImagePath.isEmpty()) {
                            host.getWebDelegate().setLoadingBarType("1");
                            host.getApiClient().uploadZendeskAttachment(host.getMainActivity(),ImagePicker.cameraImagePath);
                        }
                        break;

                    case "uploadCertificationNormalImage":
                        // Sets the loading bar type before the file lookup; the avatar uploads set
                        // none.
                        host.getWebDelegate().setLoadingBarType("1");
                        File imageFile3 =ImagePicker.getImageFile(host.getMainActivity().imagePath, host.getMainActivity());
                        host.getApiClient().uploadFile(imageFile3,new JSONObject(params));
                        break;

                    case "getBikeBackRackList":
                        // Every back-rack request sets AppState.backRackRequested before calling
                        // requestBackRackList. Only the motorbike variant passes true.
                        AppState.backRackRequested = true;
                        host.getApiClient().requestBackRackList(new JSONObject(params),false);
                        break;

                    case "getEBikeBackRackList":
                        AppState.backRackRequested = true;
                        host.getApiClient().requestBackRackList(new JSONObject(params),false);
                        break;

                    case "getMotorBikeBackRackList":
                        AppState.backRackRequested = true;
                        host.getApiClient().requestBackRackList(new JSONObject(params),true);
                        break;

                    case "getVptBikeBackRackList":
                        AppState.backRackRequested = true;
                        if ( AppState2.appInfo.appName.toLowerCase().contains("vantaa") || AppState2.appInfo.appName.toLowerCase().contains("bcaa")) {
                            host.getApiClient().requestBackRackList(new JSONObject(params),false);
                        } else {
                            host.getApiClient().requestBackRackList(new JSONObject(params),false);
                        }
                        break;

                    case "getUserRegion":
                        host.getApiClient().requestUserRegion(new JSONObject(params));
                        break;

                    case "uploadLogSignature":
                        host.getApiClient().uploadLogSignature(new JSONObject(params));
                        break;

                    case "createMapquestPoiSigntrue":
                        host.getApiClient().requestMapquestPoi(new JSONObject(params));
                        break;

                    case "createMapquestRouteSigntrue":
                        // Both route request names lead to the same requestRoute call with the
                        // parsed params.
                        host.getApiClient().requestRoute(new JSONObject(params));
                        break;

                    case "createGoogleRouteSigntrue":
                        host.getApiClient().requestRoute(new JSONObject(params));
                        break;

                    case "getScreenImgUrl":
                        // The same requestPictureUpdate call serves both names: true for
                        // getScreenImgUrl, false for getAdpageImgUrl.
                        host.getApiClient().requestPictureUpdate(true,new JSONObject(params));
                        break;

                    case "getAdpageImgUrl":
                        host.getApiClient().requestPictureUpdate(false,new JSONObject(params));
                        break;

                    case "getAppUpdateInfo":
                        host.getApiClient().requestAppUpdateInfo(new JSONObject(params));
                        break;

                    case "getWheelchairList":
                        host.getApiClient().requestWheelchairList(new JSONObject(params));
                        break;
                    
                }

     }
    /**
     * Dispatch has two steps. The name becomes an id from 0 to 27, or stays -1 when unknown, which
     * matches no branch; the id then selects the work. The layout of args depends on the action,
     * and a missing or wrong-typed entry throws into the outer catch.
     */
    public void handleNativeAction(String method, JSONArray args) {
        try {
            int actionId = -1;
            switch (method) {
                case "sendAppKey":
                    actionId = 0;
                    break;
                case "logToSystem":
                    actionId = 1;
                    break;
                case "pushPageNameDetail":
                    actionId = 2;
                    break;
                case "pushFlurryPoint":
                    actionId = 3;
                    break;
                case "setNativeLanguage":
                    actionId = 4;
                    break;
                case "joinRegionListPage":
                    actionId = 5;
                    break;
                case "leaveRegionListPage":
                    actionId = 6;
                    break;
                case "openTutorial":
                    actionId = 7;
                    break;
                case "showGiveMarksBox":
                    actionId = 8;
                    break;
                case "clickPhoneButton":
                    actionId = 9;
                    break;
                case "joinPayapalPage":
                    actionId = 10;
                    break;
                case "clickManualButton":
                    actionId = 11;
                    break;
                case "advertisingJump":
                    actionId = 12;
                    break;
                case "changeToTestServer":
                    actionId = 13;
                    break;
                case "setNotification":
                    actionId = 14;
                    break;
                case "scanQrCodeReady":
                    actionId = 15;
                    break;
                case "videoAdClicked":
                    actionId = 16;
                    break;
                case "setPanelHeight":
                    actionId = 17;
                    break;
                case "cyclingSwitch":
                    actionId = 18;
                    break;
                case "scanMotorReady":
                    actionId = 19;
                    break;
                case "scanCloseMotor":
                    actionId = 20;
                    break;
                case "scanPhotoMotor":
                    actionId = 21;
                    break;
                case "scanSuccessMotor":
                    actionId = 22;
                    break;
                case "closeFlashLightMotor":
                    actionId = 23;
                    break;
                case "recallPreviewMotor":
                    actionId = 24;
                    break;
                case "openFlashLightMotor":
                    actionId = 25;
                    break;
                case "showParkSpot":
                    actionId = 26;
                    break;
                case "showBikeSpot":
                    actionId = 27;
                    break;
            }
            switch (actionId) {
                case 0: {
                    LogUtil.logDebug("fregtgtrhy",args.getString(0));
                    // Stores args[0] as the app key in the shared map settings.
                    AppState2.mapSettings.appKey = args.getString(0);
                    break;
                }
                case 1: {
                    logToSystem(args);
                    break;
                }
                case 2: {
                    // args[0] is the event name and args[1] is Base64 text of a JSON object,
                    // decoded with the platform default charset. Only each value is passed with
                    // the event to routeJoinPage; keys serve only to read the values. For example,
                    // joinPage with {"p":"index"} sets Mode.currentMode to 1.
                    String pageEvent = args.getString(0);
                    byte[] decodedBytes = Base64.decode(args.getString(1), Base64.DEFAULT);
                    String decodedString = new String(decodedBytes);
                    JSONObject json = new JSONObject(decodedString);
                    Iterator iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        routeJoinPage(pageEvent, json.getString(key));
                    }
                    break;
                }
                case 3: {
                    // Same encoding as page events: args[1] decodes to a JSON object whose entries
                    // are copied as strings into an ArrayMap and logged under the name in args[0].
                    String eventName = args.getString(0);
                    byte[] decodedBytes = Base64.decode(args.getString(1), Base64.DEFAULT);
                    String decodedString = new String(decodedBytes);
                    JSONObject json = new JSONObject(decodedString);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    Iterator iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = json.getString(key);
                        map.put(key, value);
                    }
                    EventLogger.logEvent(eventName, map);
                    break;
                }
                case 4: {
                    // Here the Base64 JSON object is in args[0], and each key and value is put
                    // into AppState2.mapSettings.extras.
                    byte[] decodedBytes = Base64.decode(args.getString(0), Base64.DEFAULT);
                    String decodedString = new String(decodedBytes);
                    JSONObject json = new JSONObject(decodedString);
                    Iterator iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = json.getString(key);
                        AppState2.mapSettings.extras.put(key, value);
                    }
                    break;
                }
                case 5: {
                    // Entering the region list page sets mode 8. Leaving it sets mode 3, not
                    // whatever mode was active before.
                    Mode.currentMode = 8;
                    break;
                }
                case 6: {
                    Mode.currentMode = 3;
                    break;
                }
                case 7: {
                    new PromoDialog(host.getContext(),false).show();
                    break;
                }
                case 8: {
                    ActivityUtil.showRatingBox(host.getContext(), host.getWebDelegate());
                    break;
                }
                case 9: {
                    ActivityUtil.callPhone(host.getContext(), args.getString(0));
                    break;
                }
                case 10: {
                    // This URL arrives Base64-encoded; the manual and ad links take theirs as
                    // plain text in args[0].
                    String encodedUrl = args.getString(0);
                    byte[] decodedBytes = Base64.decode(encodedUrl, Base64.DEFAULT);
                    String url = new String(decodedBytes);
                    ActivityUtil.openUrl(host.getContext(), url);
                    break;
                }
                case 11: {
                    ActivityUtil.openUrl(host.getContext(), args.getString(0));
                    break;
                }
                case 12: {
                    ActivityUtil.openUrl(host.getContext(), args.getString(0));
                    break;
                }
                case 13: {
                    // Loads the H5 config, then switches the shared handler to pre-release. Each
                    // call appends PreRelease to appVersion again, so two calls leave it there
                    // twice.
                    host.getApiClient().loadH5Config(host.getContext());
                    AppState2.mapSettings.sharedHandler.usePreRelease();
                    AppState2.mapSettings.appVersion += "PreRelease";
                    break;
                }
                case 14: {
                    String title = args.getString(0);
                    String message =  args.getString(1);
                    // A null title or message becomes an empty string. The alert shows the two on
                    // separate lines with one OK button whose listener does nothing.
                    if (title == null) {
                        title = "";
                    }
                    if (message == null) {
                        message = "";
                    }
                    DialogHelper.showAlert(host.getContext(),title + "\n" + message, host.getContext().getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, "", null);
                    break;
                }
                case 15: {
                    // Hides the map completely (GONE) before asking for camera and storage
                    // permissions. The motor scan below uses INVISIBLE and asks only for the
                    // camera.
                    host.getMapmanager().setMapVisibility(host.getMainActivity().rootLayout, View.GONE);
                    PermissionUtils2.requestCameraAndStorage(host.getContext(), true);
                    break;
                }
                case 17: {
                    // Runs only when a map listener is registered. args[0] is a float as text,
                    // args[1] is JSON array text of objects with latitude and longitude, and
                    // args[2] is an int. For example, ["120.5",
                    // "[{\"latitude\":1.0,\"longitude\":2.0}]", 3] gives onRoutePointsUpdate(3,
                    // 120.5f, [GeoPoint(1.0, 2.0)]).
                    if (MapListenerHolder.listener != null) {
                        LogUtil.logDebug("dwfrr", args.getString(0)+"=="+args.getString(1));
                        JSONArray points = new JSONArray(args.getString(1));
                        ArrayList<GeoPoint> pointList = new ArrayList<>();
                        for (int i = 0, count = points.length(); i < count; i++) {
                            JSONObject obj = points.getJSONObject(i);
                            GeoPoint geoPoint = new GeoPoint(obj.getDouble("latitude"), obj.getDouble("longitude"));
                            pointList.add(geoPoint);
                        }
                        MapListenerHolder.listener.onRoutePointsUpdate(args.getInt(2), Float.parseFloat(args.getString(0)), pointList);
                    }
                    break;
                }
                case 18: {
                    android.util.Log.v("geofening","cycling_switch");
                    // Returns early when map settings are disabled or the value repeats the last
                    // one. The new value is stored before the isIntervalElapsed(300L) check, so a
                    // value rejected there is still remembered, and the same value sent again is
                    // ignored.
                    if (!AppState2.mapSettings.isEnabled()) {
                        return;
                    }
                    String webValue = args.getString(0);
                    if (AppState.lastCyclingSwitch.equals(webValue)) {
                        return;
                    }
                    AppState.lastCyclingSwitch = webValue;
                    if (!ActivityUtil.isIntervalElapsed(300L)) {
                        return;
                    }
                    // Starts the shared monitor in the background only while its isRunning flag is
                    // false, so repeated switches do not start a second run.
                    if (cyclingMonitor == null) {
                        cyclingMonitor = new CyclingMonitor(host);
                    }
                    if (!cyclingMonitor.isRunning) {
                        ThreadUtils.runInBackground(cyclingMonitor);
                    }
                    break;
                }
                case 19: {
                    // Marks the coming photo as a motor trip before the camera permission request.
                    PictureCallbackHandler.isMotorTrip = true;
                    host.getMapmanager().setMapVisibility(host.getMainActivity().rootLayout, View.INVISIBLE);
                    PermissionUtils2.requestCamera(host.getContext());
                    break;
                }
                case 20: {
                    // Removes the camera preview, then notifies the web side through the delegate.
                    host.getMainActivity().removeCameraPreview();
                    host.getWebDelegate().notifyCameraRemovedMotor();
                    break;
                }
                case 21: {
                    // The null checks on cameraPreview make this action and the flash actions do
                    // nothing when no preview exists.
                    if (host.getMainActivity().cameraPreview != null) {
                        host.getMainActivity().cameraPreview.applyCallback();
                    }
                    break;
                }
                case 22: {
                    host.getMainActivity().takePictureSuccessful();
                    break;
                }
                case 23: {
                    if (host.getMainActivity().cameraPreview != null) {
                        // Turning the torch off also sets SensorMonitor.suppressFocus; turning it
                        // on leaves that flag as it is. The web button type is 0 for off and 1 for
                        // on.
                        host.getMainActivity().cameraPreview.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        host.getWebDelegate().setFlashLightButtonTypeMotor(0);
                        SensorMonitor.suppressFocus = true;
                    }
                    break;
                }
                case 24: {
                    host.getMainActivity().cancelPicture();
                    break;
                }
                case 25: {
                    if (host.getMainActivity().cameraPreview != null) {
                        host.getMainActivity().cameraPreview.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        host.getWebDelegate().setFlashLightButtonTypeMotor(1);
                    }
                    break;
                }
                case 26: {
                    // AppState.showBikes is false after showParkSpot and true after showBikeSpot;
                    // each action then calls its own pair of map manager methods.
                    AppState.showBikes = false;
                    host.getMapmanager().hideParkSpot();
                    host.getMapmanager().refreshParkSpot();
                    break;
                }
                case 27: {
                    AppState.showBikes = true;
                    host.getMapmanager().showBikeSpotLayer();
                    host.getMapmanager().refreshbikelist();
                    break;
                }

            }
        } catch (Exception e) {
            // Every failure ends here, including JSONException from missing args and number or
            // Base64 parse errors. It is printed and nothing is reported back to the web page.
            e.printStackTrace();
        }
    }
    /**
     * Frees the bitmap held by the preview's first photo callback, if there is one, before logging
     * and asking the web delegate to start the motor end-trip upload.
     */
    public void submitMotorEndPicture() {
        if (host.getMainActivity().cameraPreview != null) {
            BasePhotoTask photoTask =
                    host.getMainActivity().cameraPreview.getCallback(0);
            if (photoTask != null) {
                photoTask.recycleBitmap();
            }
        }
        LogUtil.sendLogRequest(host,"NativeBLE.uploadMotorEndTripPicture",  "{\"des\":\"uploadPictureWithMotorEndOrder\"}");
        host.getWebDelegate().uploadMotorEndTripPicture();
    }
    private void logToSystem(JSONArray msg) throws JSONException {
        // args[0] becomes the label. args[1] is Base64 text of a JSON object whose entries are
        // copied with string values into the report content. The report takes the map manager's
        // current location, or GeoPoint(0, 0) when the manager or its location is null, and is
        // then uploaded.
        LocationReport report = new LocationReport();
        report.timestamp = ActivityUtil.getTimestamp();
        String content = msg.getString(0);
        byte[] decodedBytes = Base64.decode(msg.getString(1), Base64.DEFAULT);
        String decodedString = new String(decodedBytes);
        JSONObject json = new JSONObject(decodedString);
        Iterator iterator = json.keys();
        JSONObject extras = new JSONObject();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String str = json.getString(key);
            extras.put(key, str);
        }
        report.content = extras.toString();
        report.label = content;
        if (host.getMapmanager() != null && host.getMapmanager().currentLocation != null) {
            report.location = host.getMapmanager().currentLocation;
        } else {
            report.location = new GeoPoint(0, 0);
        }
        host.getApiClient().uploadAppLog(report);
        LogUtil.logDebug("fregtgtrhy",report.content);
    }
    private void routeJoinPage(String msg, String page) {
        //msg==joinPage,page==index
        LogUtil.logDebug("order111",msg+"=="+page);
        // State changes only when msg equals joinPage; other messages are just logged, and unknown
        // pages do nothing. Several pages share a mode: profile and userInfo give 2, both login
        // pages give 3, both register pages give 9. The QR scan and bike code pages clear
        // SensorMonitor.suppressFocus instead of changing the mode.
        switch (page) {
            case "index":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 1;
                }
                break;
            case "payPageV2":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 15;
                }
                break;
            case "profile":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 2;
                }
                break;
            case "registerFromMailOrPhoneEx1":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 9;
                }
                break;
            case "loginFromMailOrPhoneEx":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 3;
                }
                break;

            case "userInfo":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 2;
                }
                break;

            case "reportBikePoint":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 12;
                }
                break;

            case "reportBikeViolation":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 13;
                }
                break;

            case "reportBikeLock":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 14;
                }
                break;

            case "addCreditCard":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 20;
                }
                break;

            case "replaceOldPhoneNumber":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 19;
                }
                break;

            case "replaceOldEmail":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 18;
                }
                break;

            case "unfoundBike":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 17;
                }
                break;

            case "memberShipV2":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 16;
                }
                break;

            case "userLicenseInfoV2":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 21;
                }
                break;
            case "scanQrCode":
                if (msg.equals("joinPage")) {
                    SensorMonitor.suppressFocus = false;
                }
                break;
            case "inputBikeCode":
                if (msg.equals("joinPage")) {
                    SensorMonitor.suppressFocus = false;
                }
                break;
            case "loginFromMailOrPhoneExV2":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 3;
                }
                break;
            case "registerFromMailOrPhoneEx1V2":
                if (msg.equals("joinPage")) {
                    Mode.currentMode = 9;
                }
                break;
        }
    }
}
