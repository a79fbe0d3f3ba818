/*
 * Turns native app events and requests into JavaScript calls on an H5 page hosted in a WebView. A
 * few methods call a named page function directly through JsInvoker.runJavascript. Most build a
 * string array and pass it to callH5Function, which sends it under the single "callH5Function"
 * entry, with element 0 naming the command. Server requests first build a JSON payload whose "t"
 * key names the operation, then send it as {"createSignature", payload, name}. Values are read
 * from shared globals: AppState.appType, the AppState2 records, LogUtil's log buffer and
 * DrivingLicenseStore. Every method that logs through LogUtil.sendLogRequest casts the context to
 * BaseActivity.
 */
package com.dorvetec.ohbike.ohbikewebview.jsbridge;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.dorvetec.ohbike.model.AppState;
import com.dorvetec.ohbike.model.AppState2;
import com.dorvetec.ohbike.data.DrivingLicenseStore;
import com.dorvetec.ohbike.model.GeoPoint;
import com.dorvetec.ohbike.model.MapBounds;
import com.dorvetec.ohbike.ohbikewebview.JsInvoker;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.wxapi.BaseActivity;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJsBridge {

    /**
     * Passed to every JsInvoker call. The upload methods also cast it to BaseActivity for
     * LogUtil.sendLogRequest, so those methods need a BaseActivity context.
     */
    private Context mContext;

    /**
     * Typed as a plain View and set only in the constructor. It is the target of every script call
     * this class makes.
     */
    private View webView;

    public WebViewJsBridge(Context mContext, View webView) {
        this.mContext = mContext;
        this.webView = webView;
    }

    public void initUserInfo(String userToken, String nickName, String title, String appVersion, String deviceModel,
                             int loginType, String language, String orderId, String checkBoxState,
                             String appLabel, String userId, String email, String chosenArea) {
        // The short display name without daylight time is cut at its first colon, so only the hour
        // part is sent. A zone shown as "GMT+05:30" gives "GMT+05", and a name with no colon
        // passes through whole.
        String userTimeOffset = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT).split(":")[0];
        // H5 reads these by position. The time offset goes in slot ten, between check box state and
        // app label, and the login type is sent as text, so 2 becomes "2".
        String[] args = {userToken, nickName, title, appVersion, deviceModel,
                String.valueOf(loginType), language, orderId, checkBoxState, userTimeOffset,
                appLabel, userId, email, chosenArea};
        // Called directly by function name rather than through callH5Function, so the page
        // receives the fourteen strings as plain arguments.
        JsInvoker.runJavascript(mContext, webView, "initUserInfo", args);
    }

    public void setLocationSearchResult(String result) {
        // The result string is forwarded unchanged as the only argument, and the page function
        // name is passed in lower case exactly as written.
        String[] args = {result};
        JsInvoker.runJavascript(mContext, webView, "setlocationsearchresult", args);
    }

    public void setSearchLocation(String location) {
        String[] args = {location};
        JsInvoker.runJavascript(mContext, webView, "setSearchLocation", args);

    }

    public void showOpenAction(String type) {
        String[] args = {type};
        JsInvoker.runJavascript(mContext, webView, "showOpenAction", args);

    }

    public void showRefreshButton() {
        // An empty array, not null, so the page function is called with no arguments. The other
        // refresh-button calls below do the same.
        JsInvoker.runJavascript(mContext, webView, "showRefreshButton", new String[0]);
    }


    public void hideRefreshButton() {
        JsInvoker.runJavascript(mContext, webView, "hideRefreshButton", new String[0]);
    }

    public void beginRefreshButton() {
        JsInvoker.runJavascript(mContext, webView, "beginRefreshButton", new String[0]);

    }

    public void stopRefreshButton() {
        JsInvoker.runJavascript(mContext, webView, "stopRefreshButton", new String[0]);
    }

    public void notifyAvatarUploaded() {
        // A direct call like initUserInfo, not a callH5Function command, and it carries no
        // arguments.
        JsInvoker.runJavascript(mContext, webView, "userChangeAvatarCompleted", new String[0]);

    }

    /**
     * Every routed command in this class ends here. Element 0 is the command name and the
     * remaining elements are its arguments in the order callers build them, so that order is what
     * the page reads.
     */
    public void callH5Function(String[] result) {
        JsInvoker.runJavascript(mContext, webView, "callH5Function", result);

    }

    public void requestGeoNearBikes(double lat, double lng, int dist, int coordType, MapBounds bounds, float mapZoom) {
        // Builds the signed "geonear" request with position, distance, coordinate type, map bounds
        // and zoom, then hands it to the page as a createSignature command.
        JSONObject paramObject = new JSONObject();
        String boundsString = "";
        try {
            // JSONObject.put with a double throws JSONException on NaN or infinity. For example, a
            // NaN lat lands in the catch below, the stack trace is printed, and no command is
            // sent.
            paramObject.put("lat", lat);
            paramObject.put("lng", lng);
            paramObject.put("distance", dist);
            paramObject.put("coordType", coordType);
            paramObject.put("t", "geonear");
            // Bounds are encoded as "swLat,swLng;neLat,neLng", using each value's string form. A
            // south-west corner of (1.0, 2.0) and a north-east corner of (3.0, 4.0) give
            // "1.0,2.0;3.0,4.0". A null bounds throws NullPointerException, which the
            // JSONException catch does not stop.
            boundsString = bounds.southWest.lat + "," + bounds.southWest.lng + ";" + bounds.northEast.lat + "," + bounds.northEast.lng;
            paramObject.put("bounds", boundsString);
            // Zoom goes as text, so 15.5f becomes "15.5" rather than a JSON number.
            paramObject.put("zoom", String.valueOf(mapZoom));
            // Slot 0 picks the page's signing command, slot 1 carries the payload as a JSON
            // string, and slot 2 is a name the page receives with it. uploadAvatar and
            // uploadSignedFile put their callBack argument in that same slot.
            String[] result = {"createSignature", paramObject.toString(), "getBikeListSignature"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestPaymentConfig() {
        // The fixed payload asks for the "config_by_field" operation with parameter
        // "ccavenue_sdk_cfg"; no caller input goes into it.
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("t", "config_by_field");
            paramObject.put("p", "ccavenue_sdk_cfg");
            String[] result = {"createSignature", paramObject.toString(), "getPaymentConfigSignature"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestHyperPayCharge(double amount, String channel, String type) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("t", "charge_sca");
            // Amount goes in as a JSON number, so NaN or infinity throws JSONException and nothing
            // is sent. requestChargeSca uses the same "charge_sca" operation but sends the amount
            // as text.
            paramObject.put("amount", amount);
            paramObject.put("channel", channel);
            paramObject.put("type", type);
            String[] result = {"createSignature", paramObject.toString(), "getHyperPayPaymentConfigSignature"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendHyperPayResult(String paymentId, String serialNo, String resourcePath) {
        JSONObject paramObject = new JSONObject();
        try {
            // The payment id goes under "id", and "is_sdk" and "channel" are fixed to "1" and
            // "hyperpay". Only paymentId and resourcePath from the caller enter the payload.
            paramObject.put("t", "hyperpay_payment_revice");
            paramObject.put("id", paymentId);
            paramObject.put("resourcePath", resourcePath);
            paramObject.put("is_sdk", "1");
            paramObject.put("channel", "hyperpay");
            String[] result = {"createSignature", paramObject.toString(), "sendPaymentResultBackToServer"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestScootVipCharge(double price, String channel, String type, int vipID) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("t", "scoot_ekick_vip_charge_sca");
            // Both amount and vip id are sent as text, so 9.5 becomes "9.5" and a vipID of 7
            // becomes "7". A NaN price becomes the string "NaN" instead of throwing.
            paramObject.put("amount", String.valueOf(price));
            paramObject.put("type", type);
            paramObject.put("channel", channel);
            paramObject.put("custom_vip_id", String.valueOf(vipID));
            String[] result = {"createSignature", paramObject.toString(), "getTransactionIDSignature"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestChargeSca(double price, String channel, String type) {
        // Same as requestScootVipCharge without "custom_vip_id", and with operation "charge_sca".
        // Both send "getTransactionIDSignature" in slot 2.
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("t", "charge_sca");
            paramObject.put("amount", String.valueOf(price));
            paramObject.put("type", type);
            paramObject.put("channel", channel);
            String[] result = {"createSignature", paramObject.toString(), "getTransactionIDSignature"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestUserRegion() {
        // The payload holds only the operation name, so the request depends on no caller input.
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("t", "get_account_client_and_region");
            String[] result = {"createSignature", paramObject.toString(), "getUserRegion"};
            callH5Function(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    // Request scooter list with bounds
    public void requestScooterList(MapBounds bounds) {
        // requestScooterList, requestKickScooterList and requestEbikeList build the same "geonear"
        // payload from the bounds and differ only in the name placed in slot 2.
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("t", "geonear");
            // These list requests send "coord_type" as the text "1", while requestGeoNearBikes
            // sends "coordType" as a number taken from its argument.
            paramObject.put("coord_type", "1");
            String boundsString = bounds.southWest.lat + "," + bounds.southWest.lng + ";" + bounds.northEast.lat + "," + bounds.northEast.lng;
            paramObject.put("bounds", boundsString);
            String[] result = {"createSignature", paramObject.toString(), "getScooterListSignature"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // Request kick scooter list with bounds
    public void requestKickScooterList(MapBounds bounds) {
        // A null bounds throws NullPointerException at the bounds string, and the JSONException
        // catch does not stop it.
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("t", "geonear");
            paramObject.put("coord_type", "1");
            String boundsString = bounds.southWest.lat + "," + bounds.southWest.lng + ";" + bounds.northEast.lat + "," + bounds.northEast.lng;
            paramObject.put("bounds", boundsString);

            String[] result = {"createSignature", paramObject.toString(), "getKickScooterList"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestEbikeList(MapBounds bounds) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("t", "geonear");
            paramObject.put("coord_type", "1");
            String boundsString = bounds.southWest.lat + "," + bounds.southWest.lng + ";" + bounds.northEast.lat + "," + bounds.northEast.lng;
            paramObject.put("bounds", boundsString);

            String[] result = {"createSignature", paramObject.toString(), "getEbikeList"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestGeofence() {
        // Vehicle type is fixed to the text "0" here. The motor, kick scooter and e-bike geofence
        // requests send the number from getVehicleTypeCode instead.
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("vehicle_type", "0");
            paramObject.put("t", "fences");
            String[] result = {"createSignature", paramObject.toString(), "getGeofenceSignature"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Request with motor geofence
    public void requestMotorGeofence() {
        Log.v("geofening", "createSignature");
        JSONObject paramObject = new JSONObject();
        try {
            // The code depends only on AppState.appType, not on which geofence method was called.
            // The three geofence methods therefore send identical payloads for one app type, with
            // only slot 2 telling them apart.
            paramObject.put("vehicle_type", getVehicleTypeCode());
            paramObject.put("t", "fences");
            String[] result = {"createSignature", paramObject.toString(), "getMotorGeofenceSignature"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Request with kick scooter geofence
    public void requestKickScooterGeofence() {
        Log.v("geofening", "createSignature");
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("vehicle_type", getVehicleTypeCode());
            paramObject.put("t", "fences");
            String[] result = {"createSignature", paramObject.toString(), "getKickScooterGeofenceSignature"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Request with ebike geofence
    public void requestEBikeGeofence() {
        Log.v("geofening", "createSignature");
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("vehicle_type", getVehicleTypeCode());
            paramObject.put("t", "fences");
            String[] result = {"createSignature", paramObject.toString(), "getEBikeGeofenceSignature"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestRoute(int mapId, GeoPoint fromPoint, GeoPoint toPoint) {
        // Builds a signed "map.route" request between two points. The route provider and the slot
        // 2 name are both chosen by mapId.
        JSONObject paramObject = new JSONObject();
        // If either point is null, nothing is sent and no failure is reported to the page.
        if (fromPoint != null && toPoint != null) {
            // Points are sent as "lat,lng" text; lat 1.5 and lng 2.5 give "1.5,2.5".
            String fromPos = fromPoint.lat + "," + fromPoint.lng;
            String toPos = toPoint.lat + "," + toPoint.lng;
            String createRouteSigntrue = "";
            String mapType = "";

            // Only mapId 1 selects mapquest. Any other value, such as 0 or 2, selects googlemaps
            // with its matching slot 2 name.
            if (mapId == 1) {
                mapType = "mapquest";
                createRouteSigntrue = "createMapquestRouteSigntrue";
            } else {
                mapType = "googlemaps";
                createRouteSigntrue = "createGoogleRouteSigntrue";
            }
            try {
                paramObject.put("t", "map.route");
                paramObject.put("map", mapType);
                paramObject.put("from", fromPos);
                paramObject.put("to", toPos);

                String[] result = {"createSignature", paramObject.toString(), createRouteSigntrue};
                callH5Function(result);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void unlockRope() {
        // The command is suppressed only when the session code equals 10; every other code sends
        // it with no arguments.
        if (AppState2.session.code != 10) {
            callH5Function(new String[]{"unlockRope"});
        }
    }


    public void uploadBluetoothLog() {
        // Takes the shared buffer and detaches it from LogUtil, so each buffer is handed over at
        // most once.
        StringBuffer logBuffer = LogUtil.logBuffer;
        // The reset happens before the checks below. A buffer that does not qualify for upload is
        // therefore still discarded, and logging starts fresh after every call.
        LogUtil.channelSet = false;
        LogUtil.logBuffer = null;
        if (logBuffer == null) {
            return;
        }
        // The log is uploaded only if its text contains ",100". Otherwise the method returns
        // silently with the buffer already cleared.
        if (!logBuffer.toString().contains(",100")) {
            return;
        }

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("t", "admin_oplog_needlogin");
            paramObject.put("label", "BlueTooth");
            // Reads the account from AppState2.currentOrder. If that record is null,
            // NullPointerException escapes, because only JSONException is caught.
            paramObject.put("account", AppState2.currentOrder.account);
            String remark = logBuffer.toString();
            paramObject.put("remark", remark);
            LogUtil.logDebug("dwefregtg4tt", remark);
            String[] result = {"createSignature", paramObject.toString(), "uploadLogSignature"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void recharge(String channel, int amount, String type) {
        // Amount is an int and goes in as a JSON number, for example 500 rather than "500". The
        // caller's channel and type pass through unchanged.
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("channel", channel);
            paramObject.put("amount", amount);
            paramObject.put("type", type);
            paramObject.put("t", "charge");
            String[] result = {"createSignature", paramObject.toString(), "recharge"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void uploadAvatar(String callBack) {
        // The same "update" payload is always sent; only the caller-chosen name in slot 2 changes
        // between calls.
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("act", "avatar");
            paramObject.put("t", "update");
            String[] result = {"createSignature", paramObject.toString(), callBack};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void uploadDrivingPicture() {
        // With no license stored, the failure is logged and the page is told the upload failed, so
        // the page is not left waiting.
        if (DrivingLicenseStore.getCurrentLicense() == null) {
            LogUtil.sendLogRequest((BaseActivity) mContext, "NativeUploadDriving.uploadDrivingPictureFailed", "{\"des\":\"Singnature DrivingLicenseModel is null\"}");
            notifyUploadFilesFailed();
            return;
        }

        // The BaseActivity casts here and in the branch above sit outside the try. If the context
        // is not a BaseActivity, ClassCastException propagates instead of producing the
        // upload-failed command.
        LogUtil.sendLogRequest((BaseActivity) mContext, "NativeUploadDriving.uploadDrivingPicture", "{\"des\":\"getUploadDrivingImageSingnature\"}");
        LogUtil.logDebug("dwdewfrffgr", "getUploadDrivingImageSingnature");
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("t", "driver_verify");
            // A null or empty identity type falls back to "IdentityCard"; any other value is sent
            // as stored.
            if (DrivingLicenseStore.getCurrentLicense().identityType == null || DrivingLicenseStore.getCurrentLicense().identityType.equals("")) {
                paramObject.put("identity_type", "IdentityCard");
            } else {
                paramObject.put("identity_type", DrivingLicenseStore.getCurrentLicense().identityType);
            }
            // Putting a null value into a JSONObject removes that key. Any null address, city,
            // phone or zip field is therefore left out of the payload rather than sent as null.
            paramObject.put("address", DrivingLicenseStore.getCurrentLicense().address);
            paramObject.put("address2", DrivingLicenseStore.getCurrentLicense().address2);
            paramObject.put("city", DrivingLicenseStore.getCurrentLicense().city);
            paramObject.put("phone_number", DrivingLicenseStore.getCurrentLicense().phoneNumber);
            paramObject.put("zip_code", DrivingLicenseStore.getCurrentLicense().zipCode);

            String data = "{\"des\":\"getUploadDrivingImageSingnature data\",\"data\":\"" + paramObject.toString() + "\"}";
            LogUtil.sendLogRequest((BaseActivity) mContext, "NativeUploadDriving.uploadDrivingPicture", data);
            // Unlike the other signed requests, this payload goes Base64-encoded on one line with
            // NO_WRAP, under "createSignatureBase64". The bytes come from getBytes() in the
            // platform default charset.
            String[] result = {"createSignatureBase64", Base64.encodeToString(paramObject.toString().getBytes(), Base64.NO_WRAP), "uploadDrivingImage"};

            callH5Function(result);
        } catch (Exception e) {

            // This catch takes any Exception, not only JSONException. A failure while reading
            // license fields ends the same way as a missing license: the failure is logged and
            // notifyUploadFilesFailed is sent.
            LogUtil.logDebug("dwdewfrffgr", "getUploadDrivingImageSingnature exception=" + e.getMessage());
            String data = "{\"des\":\"getUploadDrivingImageSingnatureException\",\"errorInfo\":\"" + e.getMessage() + "\"}";
            LogUtil.sendLogRequest((BaseActivity) mContext, "NativeUploadDriving.uploadDrivingPictureFailed", data);

            notifyUploadFilesFailed();
        }


    }

    public void uploadEndTripPicture() {
        JSONObject paramObject = new JSONObject();
        String data = "{\"des\":\"getUploadImgWithEndOrderSingnature\"}";
        // The attempt is logged before the payload is built, so a log entry exists even when
        // building fails.
        LogUtil.sendLogRequest((BaseActivity) mContext, "NativeBLE.uploadEndTripPicture", data);
        try {
            paramObject.put("t", "order_picture_upload");
            // The serial number comes from AppState2.userInfo.orderId. A null userInfo throws
            // NullPointerException, which this method's Exception catch handles.
            paramObject.put("serial_no", AppState2.userInfo.orderId);
            String[] result = {"createSignature", paramObject.toString(), "uploadEndOrderImage"};
            callH5Function(result);

        } catch (Exception e) {
            // On failure the page receives the native-error journey result, which
            // reportJourneyUploadNativeError may turn into a success for "bleeper" apps.
            reportJourneyUploadNativeError();

            data = "{\"des\":\"getUploadImgWithEndOrderSingnature exception\",\"exception\":\"" + e.toString() + "\"}";
            LogUtil.sendLogRequest((BaseActivity) mContext, "NativeBLE.uploadEndTripPicture", data);

            e.printStackTrace();
        }

    }

    public void uploadMotorEndTripPicture() {
        // Motor counterpart of uploadEndTripPicture. It adds "vehicle_type" from
        // getVehicleTypeCode and sends a different slot 2 name.
        JSONObject paramObject = new JSONObject();
        String data = "{\"des\":\"getUploadImgWithMotorEndOrderSingnature\"}";
        LogUtil.sendLogRequest((BaseActivity) mContext, "NativeBLE.uploadMotorEndTripPicture", data);
        // Computed outside the try, so a failure here is not routed to the error report below.
        int vehicleType = getVehicleTypeCode();

        try {
            paramObject.put("t", "order_picture_upload");
            paramObject.put("serial_no", AppState2.userInfo.orderId);
            paramObject.put("vehicle_type", vehicleType);
            String[] result = {"createSignature", paramObject.toString(), "uploadMotorEndOrderImage"};
            callH5Function(result);

        } catch (JSONException e) {
            // Only JSONException reaches this branch, so a NullPointerException from
            // AppState2.userInfo escapes this method. The journey variant above reports that case
            // instead.
            reportMotorUploadNativeError();

            data = "{\"des\":\"getUploadImgWithMotorEndOrderSingnature exception\",\"exception\":\"" + e.toString() + "\"}";
            LogUtil.sendLogRequest((BaseActivity) mContext, "NativeBLE.uploadMotorEndTripPicture", data);


            e.printStackTrace();
        }

    }


    public void uploadSignedFile(String callBack) {
        JSONObject paramObject = new JSONObject();
        try {
            // The payload holds only "t": "upload". The caller's callBack fills slot 2, just as it
            // does in uploadAvatar.
            paramObject.put("t", "upload");
            String[] result = {"createSignature", paramObject.toString(), callBack};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void uploadAuthenticationImage(String callBack) {

        JSONObject paramObject = new JSONObject();
        try {
            // Like uploadSignedFile, only the operation name and the caller's callBack differ.
            paramObject.put("t", "uploadauthenticationimage");
            String[] result = {"createSignature", paramObject.toString(), callBack};
            callH5Function(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFlashLightButtonType(int isOpen) {
        // The int goes as text: 1 becomes "1" and 0 becomes "0". The V2, V3, Journey and Motor
        // variants below do the same under their own command names.
        String[] result = {"setFlashLightButtonType", String.valueOf(isOpen)};
        callH5Function(result);
    }

    public void setFlashLightButtonTypeV2(int isOpen) {
        String[] result = {"setFlashLightButtonTypeV2", String.valueOf(isOpen)};
        callH5Function(result);
    }

    public void locationReadyComplete() {
        String[] result = {"locationReadyComplete"};
        callH5Function(result);
    }

    public void notifyDrivingAvatarUploaded() {
        String[] result = {"setUserAvatarV3"};
        callH5Function(result);
    }

    public void setFlashLightButtonTypeV3(int isOpen) {
        String[] result = {"setFlashLightButtonTypeV3", String.valueOf(isOpen)};
        callH5Function(result);
    }

    public void setFlashLightButtonTypeJourney(int isOpen) {
        String[] result = {"setFlashLightButtonTypeJourney", String.valueOf(isOpen)};
        callH5Function(result);
    }

    public void setFlashLightButtonTypeMotor(int isOpen) {
        String[] result = {"setFlashLightButtonTypeMotor", String.valueOf(isOpen)};
        callH5Function(result);
    }

    public void unlockStuck(int openState) {
        // openState is forwarded as text with no range check, so any int reaches the page.
        String[] result = {"unlockStuck", String.valueOf(openState)};
        callH5Function(result);
    }

    public void uploadSuccessJourney() {
        String[] result = {"uploadSuccessJourney"};
        callH5Function(result);

    }

    // "bleeper" builds report success instead of failure
    public void reportJourneyUpload() {
        if (AppState2.appInfo.appName.toLowerCase().contains("bleeper")) {
            uploadSuccessJourney();
        } else {
            String[] result = {"uploadFailJourney"};
            callH5Function(result);
        }

    }

    public void reportJourneyUploadNativeError() {
        // Uses the same app-name test as reportJourneyUpload. toLowerCase means "Bleeper" also
        // matches, and a null appName throws NullPointerException.
        if (AppState2.appInfo.appName.toLowerCase().contains("bleeper")) {
            uploadSuccessJourney();
        } else {
            String[] result = {"uploadFailJourneyNativeError"};
            callH5Function(result);
        }

    }

    public void reportMotorUpload() {
        // For "bleeper" apps the motor result goes through notifyMotorUploadSuccess, so those apps
        // never send "uploadFailMotor".
        if (AppState2.appInfo.appName.toLowerCase().contains("bleeper")) {
            notifyMotorUploadSuccess();
        } else {
            String[] result = {"uploadFailMotor"};
            callH5Function(result);
        }

    }

    public void reportMotorUploadNativeError() {
        if (AppState2.appInfo.appName.toLowerCase().contains("bleeper")) {

            notifyMotorUploadSuccess();
        } else {
            String[] result = {"uploadFailMotorNativeError"};
            callH5Function(result);
        }

    }

    public void bookFauteuilPage(String url) {

        // The url is forwarded unchanged as the only argument.
        String[] result = {"bookFauteuilPage", url};
        callH5Function(result);
    }

    public void notifyMotorUploadSuccess() {
        String[] result = {"uploadSuccessMotor"};
        callH5Function(result);

    }

    public void showBeamIdFailed() {
        callH5Function(new String[]{"endJourneyBeamIdNotExist"});
    }

    public void hide3rdLoginEntry() {
        callH5Function(new String[]{"hide3rdLoginEntry"});

    }

    public void setUploadImageUrl(String url, String code) {
        // Url and code keep this order, and setUploadCertificationImageUrl uses the same order.
        String[] result = {"setUploadImageUrl", url, code};
        callH5Function(result);

    }

    public void setUploadCertificationImageUrl(String url, String code) {
        String[] result = {"setUploadCertificationImageUrl", url, code};
        callH5Function(result);
    }

    public void setBikeId(String bike_uid, String closeLock) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("act", "avatar");
            paramObject.put("t", "update");
            // Only bike_uid and closeLock are sent, in that order, after the command name.
            String[] result = {"setBikeId", bike_uid, closeLock};
            callH5Function(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void hideLoginLoadingBar() {
        String[] result = {"hideLoginLoadingBar"};
        callH5Function(result);
    }

    public void setUserLocationState(int isOpen, int isSubLocation) {
        // Both ints go as text in the order isOpen, then isSubLocation; for example, (1, 0) sends
        // "1", "0".
        String[] result = {"UserLocationState", String.valueOf(isOpen), String.valueOf(isSubLocation)};
        callH5Function(result);

    }
    public void setFacebookToken(String code) {
        String[] result = {"setFacebookToken", code};
        callH5Function(result);
    }

    public void setGooglePlusToken(String code) {
        String[] result = {"setGooglePlusToken", code};
        callH5Function(result);
    }

    public void setResourceCallback(String key, String status, String callbackFunction) {

        // The three resource callbacks share one layout: key, then status or value, then the name
        // of the page function to call.
        String[] result = {"setResourceCallback", key, status, callbackFunction};
        callH5Function(result);
    }

    public void getResourceCallback(String key, String value, String callbackFunction){

        String[] result = {"getResourceCallback", key, value, callbackFunction};
        callH5Function(result);
    }

    public void deleteResourceCallback(String key, String status, String callbackFunction){
        String[] result = {"deleteResourceCallback", key, status, callbackFunction};
        callH5Function(result);
    }

    public void clickBackButton() {
        String[] result = {"clickBackButton"};
        callH5Function(result);
    }

    public void showReportTips() {
        String[] result = {"showReportTips"};
        callH5Function(result);
    }

    public void enableApp(String orderId){
        // orderId is sent as the only argument after "enableApp".
        callH5Function(new String[]{"enableApp", orderId});
    }

    public void setTipsBikeVisible(Boolean isShow) {
        // isShow is a boxed Boolean, so a null value throws NullPointerException when it is
        // unboxed here.
        if (isShow) {
            String[] result = {"showTipsBike"};
            callH5Function(result);
        } else {
            // hide tips bike
            String[] result = {"hideTipsBike"};
            callH5Function(result);
        }
    }

    //Request bike list with bounds
    public void requestBikeBackRackList(MapBounds bounds, float mapZoom) {
        // Bike rack request. Vehicle type is the text "0", and "minz" is the number 15.
        JSONObject paramObject = new JSONObject();
        String boundsString = "";
        try {
            paramObject.put("vehicle_type", "0");
            paramObject.put("minz", 15);
            paramObject.put("t", "racklist");
            boundsString = bounds.southWest.lat + "," + bounds.southWest.lng + ";" + bounds.northEast.lat + "," + bounds.northEast.lng;
            paramObject.put("bounds", boundsString);
            paramObject.put("zoom", String.valueOf(mapZoom));
            String[] result = {"createSignature", paramObject.toString(), "getBikeBackRackList"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Request wheelchair list with bounds
    public void requestWheelchairRackList(MapBounds bounds, float mapZoom) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("vehicle_type", "0");
            // "minz" is sent as the text "5" here, while the other rack lists send the number 15.
            paramObject.put("minz", "5");
            paramObject.put("t", "wheelchair_racklist");
            String boundsString = bounds.southWest.lat + "," + bounds.southWest.lng + ";" + bounds.northEast.lat + "," + bounds.northEast.lng;
            paramObject.put("bounds", boundsString);
            paramObject.put("zoom", String.valueOf(mapZoom));
            String[] result = {"createSignature", paramObject.toString(), "getWheelchairList"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // Request ebike list with bounds
    public void requestEBikeBackRackList(MapBounds bounds, float mapZoom) {
        JSONObject paramObject = new JSONObject();
        // E-bike and motor rack lists build identical payloads from getVehicleTypeCode and differ
        // only in slot 2.
        int vehicleType = getVehicleTypeCode();
        try {
            paramObject.put("vehicle_type", vehicleType);
            paramObject.put("minz", 15);
            paramObject.put("t", "racklist");
            String boundsString = bounds.southWest.lat + "," + bounds.southWest.lng + ";" + bounds.northEast.lat + "," + bounds.northEast.lng;
            paramObject.put("bounds", boundsString);
            paramObject.put("zoom", String.valueOf(mapZoom));
            String[] result = {"createSignature", paramObject.toString(), "getEBikeBackRackList"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // request motor bike list with bounds
    public void requestMotorBikeBackRackList(MapBounds bounds, float mapZoom) {
        JSONObject paramObject = new JSONObject();
        int vehicleType = getVehicleTypeCode();
        try {
            paramObject.put("vehicle_type", vehicleType);
            paramObject.put("minz", 15);
            paramObject.put("t", "racklist");
            String boundsString = bounds.southWest.lat + "," + bounds.southWest.lng + ";" + bounds.northEast.lat + "," + bounds.northEast.lng;
            paramObject.put("bounds", boundsString);
            paramObject.put("zoom", String.valueOf(mapZoom));
            String[] result = {"createSignature", paramObject.toString(), "getMotorBikeBackRackList"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps AppState.appType to the numeric vehicle type sent to the server: "bikeCycle" gives 0,
     * "ekickscooter" gives 2 and "ebike" gives 3. "motorCycle", "wheelchair" and any unlisted type
     * keep the default 1.
     */
    private int getVehicleTypeCode() {
        int vehicleType = 1;
        // A switch on a String throws NullPointerException when AppState.appType is null.
        switch (AppState.appType) {
            case "bikeCycle":
                vehicleType = 0;
                break;
            case "motorCycle":

                break;
            case "wheelchair":

                break;
            case "ebike":
                vehicleType = 3;
                break;
            case "ekickscooter":
                vehicleType = 2;
                break;
        }
        LogUtil.logDebug("dwefrfg4tg4", vehicleType + "");
        return vehicleType;
    }

    // Request station list for the current vehicle type
    public void requestVptBikeBackRackList() {
        JSONObject paramObject = new JSONObject();
        try {
            // Unlike the rack lists, this station request carries no bounds or zoom, only the
            // operation and the vehicle type.
            paramObject.put("t", "station_list");
            paramObject.put("vehicle_type", getVehicleTypeCode());
            String[] result = {"createSignature", paramObject.toString(), "getVptBikeBackRackList"};
            callH5Function(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestAppUpdateInfo() {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("t", "version_check");
            paramObject.put("platform", "Android");
            // The app version is read from AppState2.mapSettings rather than passed in, and the
            // platform is fixed to "Android".
            paramObject.put("app_version", AppState2.mapSettings.appVersion);
            String[] result = {"createSignature", paramObject.toString(), "getAppUpdateInfo"};
            callH5Function(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void notifyCameraAdded() {

        String[] result = {"cameraAdded"};
        callH5Function(result);
    }

    public void notifyCameraAddedV2() {
        String[] result = {"cameraAddedV2"};
        callH5Function(result);

    }

    public void notifyCameraAddedV3() {

        String[] result = {"cameraAddedV3"};
        callH5Function(result);
    }

    public void notifyCameraAddedJourney() {

        String[] result = {"cameraAddedJourney"};
        callH5Function(result);
    }

    public void notifyCameraAddedMotor() {

        String[] result = {"cameraAddedMotor"};
        callH5Function(result);
    }


    // 修改按钮
    public void replaceButtons() {
        String[] result = {"repalceButtons"};
        callH5Function(result);

    }

    public void replaceButtonsV3() {
        String[] result = {"repalceButtonsV3"};
        callH5Function(result);
    }

    public void replaceButtonsJourney() {
        String[] result = {"repalceButtonsJourney"};
        callH5Function(result);
    }

    public void replaceButtonsMotor() {
        String[] result = {"repalceButtonsMotor"};
        callH5Function(result);
    }

    public void getLicenseInfo() {
        String[] result = {"getLicenseInfo"};
        callH5Function(result);
    }

    public void getLicenseInfoV3() {
        String[] result = {"getLicenseInfoV3"};
        callH5Function(result);
    }

    public void getNativeLanguage() {
        String[] result = {"getNativeLanguage"};
        callH5Function(result);

    }

    // 修改状态
    public void notifyCameraRemoved() {
        String[] result = {"cameraRemoved"};
        callH5Function(result);
    }

    public void notifyCameraRemovedV2() {
        String[] result = {"cameraRemovedV2"};
        callH5Function(result);
    }

    public void notifyCameraRemovedV3() {
        String[] result = {"cameraRemovedV3"};
        callH5Function(result);
    }


    public void notifyCameraRemovedMotor() {
        String[] result = {"cameraRemovedMotor"};
        callH5Function(result);
    }


    public void notifyCameraRemovedJourney() {
        String[] result = {"cameraRemovedJourney"};
        callH5Function(result);
    }

    // 修改拍照按钮
    public void replaceTakeButtons() {
        String[] result = {"repalceTakeButtons"};
        callH5Function(result);
    }

    public void replaceTakeButtonsV3() {
        String[] result = {"repalceTakeButtonsV3"};
        callH5Function(result);
    }

    public void replaceTakeButtonsJourney() {
        String[] result = {"repalceTakeButtonsJourney"};
        callH5Function(result);
    }


    public void replaceTakeButtonsMotor() {
        String[] result = {"repalceTakeButtonsMotor"};
        callH5Function(result);
    }


    public void setUploadProgress(String msg) {
        // The message is sent under "setDialogWithLabel"; refreshUserInfo sends
        // "hideDialogWithLabel".
        String[] result = {"setDialogWithLabel", msg};
        callH5Function(result);

    }

    public void setLoadingBarType(String msg) {
        // The text is passed unchanged. hideLoading sends "0" through this same command.
        String[] result = {"setLoadingBarType", msg};
        callH5Function(result);
    }

    public void hideLoading() {
        // Same command WXEntryActivity sends to hide the page's loading bar.
        String[] result = {"setLoadingBarType", "0"};
        callH5Function(result);
    }

    public void showOpenLockFailed() {
        // Same command WXEntryActivity sends when an unlock fails.
        String[] result = {"unlockChangeToFail"};
        callH5Function(result);
    }

    public void setNetworkState(int isConnected) {
        // Sent by NetworkChangeReceiver: "1" online, "0" offline.
        String[] result = {"NetworkState", String.valueOf(isConnected)};
        callH5Function(result);
    }


    public void setUserNowLocationState(int isOpen) {
        String[] result = {"UserNowLocationState", String.valueOf(isOpen)};
        callH5Function(result);
    }


    public void showBeaconTip(String msg) {

        String[] result = {"showTipsBeacon", msg};
        callH5Function(result);
    }

    public void hideBeaconTip() {

        String[] result = {"hideTipsBeacon"};
        callH5Function(result);
    }

    public void setReportLocation(String result) {

        String[] results = {"setReportLocation", result};
        callH5Function(results);
    }

    public void payPalPageBack() {

        String[] result = {"payPalPageBack"};
        callH5Function(result);

    }

    public void hideTipsBikeInformation() {

        String[] result = {"hideTipsBikeInformation"};
        callH5Function(result);

    }

    public void refreshUserInfo() {

        // Only the "hideDialogWithLabel" command is sent; no user data is read or changed here.
        String[] result = {"hideDialogWithLabel"};
        callH5Function(result);
    }

    public void showPicker(String msg) {
        String[] result = {"showPicker", msg};
        callH5Function(result);

    }

    public void showIdPanel(String msg) {
        // msg is Base64-encoded with NO_WRAP, so the page gets a single line. A null msg throws
        // NullPointerException.
        String[] result = {"showIdPanel", Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP)};
        callH5Function(result);

    }

    public void setBikeInfoFadeIn() {
        String[] result = {"bikeInfoFadeIn"};
        callH5Function(result);

    }

    public void hidePicker() {
        String[] result = {"hidePicker"};
        callH5Function(result);

    }


    public void notifyUploadFilesFailed() {
        // uploadDrivingPicture sends this on both of its failure paths, the missing license and
        // the caught exception.
        String[] result = {"upLoadFilesFailed"};
        callH5Function(result);

    }

    public void beginScanAfterBluetoothCheck() {
        String[] result = {"beginToScan"};
        callH5Function(result);
    }


    public void getAkAndUkFromH5() {
        String[] result = {"getAkAndUkFromH5"};
        callH5Function(result);
    }

    public void showAlertByBlueTooth(String msg) {
        String[] result = {"showAlertByBlueTooth", msg};
        callH5Function(result);

    }

    public void showExchangePanel(String msg) {
        String[] result = {"showExchangePanel", msg};
        callH5Function(result);
    }

    public void show3rdLoginEntry(){
        callH5Function(new String[]{"show3rdLoginEntry"});
    }

    public void updateTokenKeyToServer(String token, String userId, String uid){
        String[] result = {"updateTokenKeyToServer", token, userId, uid};
        callH5Function(result);
    }

    public void setSearchHistory(String historyString){
        String[] result = {"setSearchHistory", historyString};
        callH5Function(result);

    }



    public void getMotorInformation(String msg) {
        // Base64.DEFAULT inserts a line break every 76 characters and ends with a newline, unlike
        // showIdPanel's NO_WRAP, so long messages arrive on several lines.
        String[] result = {"getMotorInformation", Base64.encodeToString(msg.getBytes(), Base64.DEFAULT)};
        callH5Function(result);

    }


    public void setPanelFadeIn() {
        callH5Function(new String[]{"setPanelFadeIn"});
    }

    public void userGiveMarksCompleted() {
        callH5Function(new String[]{"userGiveMarksCompleted"});

    }

    public void cancelOpenLock() {
        // Sends "showRideOptBtn"; no unlock state is changed on the native side here.
        callH5Function(new String[]{"showRideOptBtn"});

    }

    public void beginShowScanPage(){
        callH5Function(new String[]{"beginShowScanPage"});
    }

    public void pageToBack(){

        callH5Function(new String[]{"pageToBack"});
    }

    public void paymentSucess(){
        callH5Function(new String[]{"paymentSucess"});
    }

    public void paymentFailure(){
        callH5Function(new String[]{"paymentFailure"});
    }


    public void getGpsLocationCallback(String lat, String lng, String callbackFunction){

        // Latitude and longitude are forwarded as the caller's strings, followed by the name of
        // the page function to receive them.
        String[] results = {"getGpsLocationCallback", lat, lng, callbackFunction};

        callH5Function(results);
    }

}
