/*
 * Wraps one shared asynchronous HTTP client, plus the support-ticket SDK, to send the app's server
 * calls and hand each answer to a single ResultListener as an integer code with a string payload.
 * Most request methods turn a JSONObject into RequestParams, post it to an endpoint read from
 * MapSettings.sharedHandler or to a fixed config URL, and in their callbacks clear in-flight flags
 * held in AppState before calling listener.onResult or, through reportFailure, listener.onFailure.
 * The client carries four identity headers set at construction, and its timeout is raised for
 * large uploads and restored afterwards, so every call shares that state. Static flags let each
 * geofence kind accept only its first success until resetGeofenceFlags runs. The mContext field
 * must be set before the upload, picture-download and version-expiry paths run, and two config
 * checks keep polling until they get an answer they recognise.
 */
package com.dorvetec.ohbike.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.ble.BleLockController;
import com.dorvetec.ohbike.model.AppState2;
import com.dorvetec.ohbike.model.AppState;
import com.dorvetec.ohbike.data.DrivingLicenseStore;
import com.dorvetec.ohbike.data.LocationReport;
import com.dorvetec.ohbike.data.OrderInfo;
import com.dorvetec.ohbike.model.MapSettings;
import com.dorvetec.ohbike.data.zendesk.ZendeskSession;
import com.dorvetec.ohbike.util.ActivityUtil;
import com.dorvetec.ohbike.util.BitmapSaver;
import com.dorvetec.ohbike.util.FileUtil;
import com.dorvetec.ohbike.util.ImagePicker;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.ParamsUtil;
import com.dorvetec.ohbike.util.PreferenceUtils;
import com.dorvetec.ohbike.util.ThreadUtils;
import com.dorvetec.ohbike.util.ToastUtil;
import com.dorvetec.ohbike.webview.config.ResultListener;
import com.dorvetec.ohbike.wxapi.BaseActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import zendesk.support.CreateRequest;
import zendesk.support.Request;
import zendesk.support.RequestProvider;
import zendesk.support.Support;
import zendesk.support.UploadProvider;
import zendesk.support.UploadResponse;

public class ApiClient {
    /**
     * Single client shared by every method; its headers and timeout are client-wide, so changes
     * made by updateUk or by the upload methods apply to every request sent while they are in
     * effect.
     */
    private AsyncHttpClient client;
    /**
     * Receives every result and failure; the int code is the only thing telling the listener which
     * request produced the payload, and uploadFileWithProgress sends both progress and its final
     * answer under the same code.
     */
    private ResultListener listener;
    /**
     * Not set by the constructor; callers must assign it before the three photo upload methods,
     * which cast it to BaseActivity, and before the picture-download and version-expiry paths,
     * which use it as a Context.
     */
    public Context mContext;

    // 每个请求只处理第一次成功回调
    public static boolean geofenceAnswered = false;
    /**
     * Same one-shot rule per vehicle kind: the motor, kick-scooter and e-bike geofence calls each
     * check and set only their own flag, so one kind answering does not block the others.
     */
    public static boolean motorGeofenceAnswered = false;
    public static boolean kickScooterGeofenceAnswered = false;
    public static boolean eBikeGeofenceAnswered = false;

    /**
     * Re-arms all four geofence callbacks; if this is not called before a new geofence query, its
     * success is dropped because the flag from the previous answer is still true.
     */
    public static void resetGeofenceFlags() {
        geofenceAnswered = false;
        motorGeofenceAnswered = false;
        kickScooterGeofenceAnswered = false;
        eBikeGeofenceAnswered = false;
    }

    /**
     * Builds the client with HTTP on port 80 and HTTPS on 443 and attaches uk, sk, ver and model
     * as default headers sent with every request; the 30 second timeout set here is the value the
     * long uploads restore when they finish.
     */
    public ApiClient(ResultListener listener, String uk, String sk, String ver, String model) {
        client = new AsyncHttpClient(false, 80, 443);
        client.addHeader("uk", uk);
        client.addHeader("sk", sk);
        client.addHeader("ver", ver);
        client.addHeader("model", model);
        client.setTimeout(30 * 1000);

        this.listener = listener;
    }

    /**
     * Replaces the token header for all later requests; the sk, ver and model headers stay as set
     * in the constructor.
     */
    public void updateUk(String uk) {
        client.removeHeader("uk");
        client.addHeader("uk", uk);
    }

    /**
     * Posts the map query to superUrl and returns parsed JSON under code 8. The trafficType tag is
     * AppState.appType read when the answer arrives, not when the request was made, so a mode
     * switch in between labels the result with the new mode.
     */
    public void requestBikeList(JSONObject jsonObject) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.superUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared first on both success and failure, so the flag never stays set after an
                // answer, even when the body then fails to parse.
                AppState.bikeCycleRequested = false;
                String responseString = new String(responseBody);
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    responseJson.put("trafficType", AppState.appType);
                    listener.onResult(8, responseJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                AppState.bikeCycleRequested = false;
                // reportFailure passes the server's error body, or an empty string when there is
                // none, under the same code 8 used for success.
                reportFailure(responseBody, 8);
            }
        });
    }

    /**
     * Posts to throwUrl; unlike the list calls, a body that fails to parse is also routed to
     * reportFailure with code 42, so the listener hears back on a parse error as well as on an
     * HTTP failure.
     */
    public void requestPaymentConfig(JSONObject jsonObject) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.throwUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody);
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    listener.onResult(42, responseJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    reportFailure(responseBody, 42);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                reportFailure(responseBody, 42);
            }
        });
    }

    /**
     * Payment config, payment result and transaction id all post to the same dataUrl and differ
     * only in the code they return (46, 47, 43), so what separates them on the wire is only the
     * content of jsonObject.
     */
    public void requestHyperPayPaymentConfig(JSONObject jsonObject) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.dataUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody);
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    listener.onResult(46, responseJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                reportFailure(responseBody, 46);
            }
        });
    }

    /**
     * The result of a finished payment goes to dataUrl like the config request; answers return
     * under 47 and HTTP failures carry the error body under the same code.
     */
    public void sendPaymentResult(JSONObject jsonObject) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.dataUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody);
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    listener.onResult(47, responseJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                reportFailure(responseBody, 47);
            }
        });
    }

    public void requestTransactionId(JSONObject jsonObject) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.dataUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody);
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    listener.onResult(43, responseJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                reportFailure(responseBody, 43);
            }
        });
    }

    /**
     * Same shape as requestBikeList, using nativeUrl, the motorRequested flag and code 35;
     * trafficType is again stamped from AppState.appType at arrival time.
     */
    public void requestScooterList(JSONObject jsonObject) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.nativeUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppState.motorRequested = false;
                String responseString = new String(responseBody);
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    responseJson.put("trafficType", AppState.appType);
                    listener.onResult(35, responseJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                AppState.motorRequested = false;
                reportFailure(responseBody, 35);
            }
        });
    }

    /**
     * Kick-scooter list: publicUrl, the scooterRequested flag and code 36, with the flag cleared
     * before parsing on both paths.
     */
    public void requestKickScooterList(JSONObject jsonObject) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.publicUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppState.scooterRequested = false;

                String responseString = new String(responseBody);
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    responseJson.put("trafficType", AppState.appType);
                    listener.onResult(36, responseJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                AppState.scooterRequested = false;
                reportFailure(responseBody, 36);
            }
        });
    }

    /**
     * E-bike list: returnUrl, the ebikeRequested flag and code 38, following the same
     * clear-then-parse order as the other vehicle lists.
     */
    public void requestEbikeList(JSONObject jsonObject) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.returnUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppState.ebikeRequested = false;
                String responseString = new String(responseBody);
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    responseJson.put("trafficType", AppState.appType);
                    listener.onResult(38, responseJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                AppState.ebikeRequested = false;
                reportFailure(responseBody, 38);
            }
        });
    }

    /**
     * Asks postUrl for the geofence. Only the first success after resetGeofenceFlags reaches the
     * listener under code 22; later successes are ignored entirely, including any effect on
     * rideRequesting.
     */
    public void requestGeofence(final JSONObject jsonObject, final boolean isFirst) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.postUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!geofenceAnswered) {
                    geofenceAnswered = true;

                    // rideRequesting goes true before parsing and back to false only if the body
                    // is not JSON, so after a good answer it stays true; nothing in this class
                    // clears it on that path.
                    AppState.rideRequesting = true;
                    String responseString = new String(responseBody);
                    try {
                        JSONObject responseJson = new JSONObject(responseString);
                        listener.onResult(22, responseJson.toString());
                    } catch (JSONException e) {
                        AppState.rideRequesting = false;
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure clears rideRequesting but does not set geofenceAnswered, so a success
                // from a later request can still be delivered. The listener gets no failure
                // callback here.
                AppState.rideRequesting = false;
            }
        });
    }

    /**
     * Motor variant: same postUrl and rideRequesting handling, gated by motorGeofenceAnswered and
     * answering under code 39.
     */
    public void requestMotorGeofence(final JSONObject jsonObject, final boolean isFirst) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.postUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!motorGeofenceAnswered) {
                    motorGeofenceAnswered = true;

                    AppState.rideRequesting = true;
                    String responseString = new String(responseBody);
                    try {
                        JSONObject responseJson = new JSONObject(responseString);
                        listener.onResult(39, responseJson.toString());
                    } catch (JSONException e) {
                        AppState.rideRequesting = false;
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                AppState.rideRequesting = false;
            }
        });
    }

    /**
     * Kick-scooter variant gated by kickScooterGeofenceAnswered, answering under code 40, with the
     * same rideRequesting rules.
     */
    public void requestKickScooterGeofence(final JSONObject jsonObject, final boolean isFirst) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.postUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!kickScooterGeofenceAnswered) {
                    kickScooterGeofenceAnswered = true;

                    AppState.rideRequesting = true;
                    String responseString = new String(responseBody);
                    try {
                        JSONObject responseJson = new JSONObject(responseString);
                        listener.onResult(40, responseJson.toString());
                    } catch (JSONException e) {
                        AppState.rideRequesting = false;
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                AppState.rideRequesting = false;
            }
        });
    }

    /**
     * E-bike variant gated by eBikeGeofenceAnswered, answering under code 41, with the same
     * rideRequesting rules.
     */
    public void requestEBikeGeofence(final JSONObject jsonObject, final boolean isFirst) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.postUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!eBikeGeofenceAnswered) {
                    eBikeGeofenceAnswered = true;

                    AppState.rideRequesting = true;
                    String responseString = new String(responseBody);
                    try {
                        JSONObject responseJson = new JSONObject(responseString);
                        listener.onResult(41, responseJson.toString());
                    } catch (JSONException e) {
                        AppState.rideRequesting = false;
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                AppState.rideRequesting = false;
            }
        });
    }

    /**
     * Passes the raw body through under code 9 without parsing; the try only guards the call that
     * queues the request, since the callbacks run later outside it.
     */
    public void requestRecharge(JSONObject jsonObject) {
        RequestParams params = ParamsUtil.toParams(jsonObject);

        try {
            client.post(MapSettings.sharedHandler.dataUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseString = new String(responseBody);
                    listener.onResult(9, responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    reportFailure(responseBody, 9);
                }
            });
        } catch (Exception e) {

        }
    }

    // 检查beacon是否可用
    public void checkBeaconStatus(final BleLockController lock) {
        // Only apps whose name contains the checked marker use the beacon switch; others return
        // before any network call, leaving lock.isIbeaconEnabled as it was.
        if (!AppState2.appInfo.appName.contains("Vantaa")) {
            return;
        }
        try {
            client.get("https://eu-static.vendor.example/city/beacom_status.js", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String responseString = new String(responseBody);
                        JSONObject jsonObject = new JSONObject(responseString);
                        int status = jsonObject.getInt("status");
                        // Status 0 enables beacons and any other number disables them; a missing
                        // or non-integer status throws JSONException and leaves the flag
                        // untouched, as does a network failure.
                        if (status == 0) {
                            // 可用
                            lock.isIbeaconEnabled = true;
                        } else {
                            // 不可用
                            lock.isIbeaconEnabled = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {

        }
    }

    // 获取自定义配置rssi
    public void fetchRssiConfig(final BleLockController lock) {
        try {
            // The current time in milliseconds is appended as a query parameter, so each request
            // has a distinct URL and cannot be answered from an HTTP cache.
            client.get("https://eu-storage.vendor.example/city/beaconRssiForAndroid.js?random=" + System.currentTimeMillis(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String responseString = new String(responseBody);
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Replaces the lock's RSSI threshold with the server value; if the key is
                        // missing the previous threshold stays in place.
                        lock.rssiThreshold = jsonObject.getInt("rssi");
                        LogUtil.logDebug("dafewfrgtege", (lock.rssiThreshold + "===="));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {

        }
    }

    // 获取服务器图标配置
    public void fetchIconConfig() {
        try {
            // Like fetchRssiConfig, a timestamp makes each URL distinct. The raw body is forwarded
            // under code 45 for the listener to parse, and failures produce no callback.
            client.get("https://eu-static.vendor.example/AppNeedChangeIcon/operator.js?rnd=" + System.currentTimeMillis(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseString = new String(responseBody);
                    listener.onResult(45, responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Multipart upload of one file to uploadUrl. Progress and the final answer both arrive under
     * code 10, progress as "current&total" (512 of 2048 bytes gives "512&2048"), so the listener
     * has to tell them apart by content. A null file returns without any callback.
     */
    public void uploadFileWithProgress(File file, JSONObject jsonObject) {
        if (file == null) {
            return;
        }

        try {
            RequestParams params = ParamsUtil.toParams(jsonObject);
            params.put("file", file);
            client.post(MapSettings.sharedHandler.uploadUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);
                    listener.onResult(10, result);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // HTTP failure is reported under 14, not 10, and carries the server body.
                    reportFailure(responseBody, 14);
                }

                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                    listener.onResult(10, currentBytes + "&" + totalBytes);
                }
            });
        } catch (Exception e) {
            // Covers errors raised while building params, for example params.put throwing
            // FileNotFoundException when the file does not exist on disk.
            listener.onFailure(14, e + "");
        }
    }

    // 单独上传文件
    public void uploadFile(File file, JSONObject jsonObject) {
        // Same upload without progress, under codes 23 and 24; its HTTP failure sends the
        // Throwable's text instead of the server body. A null file again returns with no callback.
        if (file == null) {
            return;
        }

        try {
            RequestParams params = ParamsUtil.toParams(jsonObject);
            params.put("file", file);
            client.post(MapSettings.sharedHandler.uploadUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);
                    listener.onResult(23, result);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    listener.onFailure(24, error + "");
                }

                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                }
            });
        } catch (Exception e) {
            listener.onFailure(24, e + "");
        }
    }

    // 结束行程拍摄电单车
    public void uploadMotorEndTripPicture(JSONObject jsonObject, File file) {
        // End-of-ride upload for motor vehicles: posts the ride fields, and the photo if given, to
        // pictureUrl and answers under 31 on success or 32 on failure.
        try {
            // Raises the client-wide timeout to two minutes for the photo upload; every path below
            // sets it back to 30 seconds, and any other request started in between also gets the
            // longer limit.
            client.setTimeout(2 * 60 * 1000);
            RequestParams params = ParamsUtil.toParams(jsonObject);
            // The photo is optional; without it the ride-end fields are still posted.
            if (file != null) {
                LogUtil.logDebug("dwfregtet", ("file!=null==" + file));
                params.put("file", file);
            }

            // Params are logged through LogUtil.sendLogRequest before the post, so the log records
            // the attempt even if the upload never answers.
            JSONObject logJson = new JSONObject();
            logJson.put("des", "requestParams:" + params.toString()+",file:"+file);
            LogUtil.sendLogRequest((BaseActivity)mContext,"NativeBLE.uploadMotorEndTripPicture",logJson.toString());

            client.post(MapSettings.sharedHandler.pictureUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);
                    listener.onResult(31, result);
                    client.setTimeout(30 * 1000);
                    LogUtil.logDebug("dwfregtet", ("onSuccess==" + result));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.logDebug("dwfregtet", ("onFailure"));
                    listener.onFailure(32, "" + error);
                    client.setTimeout(30 * 1000);

                }

                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                }
            });
        } catch (Exception e) {
            // An exception before the post restores the timeout and tells the web layer through
            // reportMotorUploadNativeError instead of calling the listener.
            client.setTimeout(30 * 1000);
            ((BaseActivity)mContext).getWebDelegate().reportMotorUploadNativeError();

            //*********************image exception*********************//
            String paramsStr = "{\"des\":\"http WithMotorEndOrder exception\",\"exception\":\"" + e.toString() + "\"}";
            LogUtil.sendLogRequest((BaseActivity)mContext, "NativeBLE.uploadMotorEndTripPicture", paramsStr);

            e.printStackTrace();
        }
    }

    // 结束行程
    public void uploadEndTripPicture(JSONObject jsonObject, File file) {
        // Bicycle end-of-ride upload: same steps and timeout handling as
        // uploadMotorEndTripPicture, but answering under codes 29 and 30 and calling
        // reportJourneyUploadNativeError on exceptions.
        try {
            client.setTimeout(2 * 60 * 1000);
            RequestParams params = ParamsUtil.toParams(jsonObject);
            if (file != null) {
                LogUtil.logDebug("dwfregtet", ("file!=null==" + file));
                params.put("file", file);
            }

            JSONObject logJson = new JSONObject();
            logJson.put("des", "requestParams:" + params.toString()+",file:"+file);
            LogUtil.sendLogRequest((BaseActivity)mContext,"NativeBLE.uploadEndTripPicture",logJson.toString());

            client.post(MapSettings.sharedHandler.pictureUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);
                    listener.onResult(29, result);
                    client.setTimeout(30 * 1000);
                    LogUtil.logDebug("dwfregtet", ("onSuccess==" + result));

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.logDebug("dwfregtet", ("onFailure"));
                    listener.onFailure(30, "" + error);
                    client.setTimeout(30 * 1000);
                }

                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                }
            });
        } catch (Exception e) {
            client.setTimeout(30 * 1000);
            ((BaseActivity)mContext).getWebDelegate().reportJourneyUploadNativeError();

            //*********************image exception*********************//
            String paramsStr = "{\"des\":\"http WithEndOrder exception\",\"exception\":\"" + e.toString() + "\"}";
            LogUtil.sendLogRequest((BaseActivity)mContext, "NativeBLE.uploadEndTripPicture", paramsStr);

            e.printStackTrace();
        }
    }

    // 上传驾驶证照片
    public void uploadDrivingLicense(JSONObject jsonObject) {
        try {
            // JSONObject.quote embeds the whole request JSON as one escaped string value, so the
            // log payload stays valid JSON.
            String paramsStr = "{\"des\":\"http uploadDrivingLicense\",\"params\":" + JSONObject.quote(jsonObject.toString()) + "}";
            LogUtil.sendLogRequest((BaseActivity)mContext, "NativeUploadDriving.uploadDrivingPicture", paramsStr);
            LogUtil.logDebug("dwdewfrffgr", ("uploadDrivingLicense:" + jsonObject.toString()));

            // Both checks notify the web layer with notifyUploadFilesFailed and return before the
            // timeout is changed, so these paths need no restore.
            if (DrivingLicenseStore.getInstance() == null) {
                LogUtil.sendLogRequest((BaseActivity)mContext, "NativeUploadDriving.uploadDrivingPictureFailed", "{\"des\":\"DrivingLicenseModel is null\"}");
                ((BaseActivity)mContext).getWebDelegate().notifyUploadFilesFailed();

                return;
            } else if (DrivingLicenseStore.getInstance().images.size() < 4) {
                LogUtil.sendLogRequest((BaseActivity)mContext, "NativeUploadDriving.uploadDrivingPictureFailed", "{\"des\":\"drivingImageList < 4\"}");
                ((BaseActivity)mContext).getWebDelegate().notifyUploadFilesFailed();
                return;
            }

            // The timeout is raised only after validation passes, and each path below puts it back
            // to 30 seconds.
            client.setTimeout(2 * 60 * 1000);
            RequestParams params = ParamsUtil.toParams(jsonObject);

            // Images are looked up by string key: both types send keys 1 and 2 as front_image and
            // back_image and key 6 as live_photo; a passport adds key 3 as identity_image, an
            // identity card adds 4 and 5. With keys 1, 2, 3 and 6 stored, a Passport upload passes
            // the four-image check and sends all four. Any other identityType adds no image
            // fields.
            if (DrivingLicenseStore.getInstance().identityType.equals("Passport")) {
                params.put("front_image", DrivingLicenseStore.getInstance().images.get("1"));
                params.put("back_image", DrivingLicenseStore.getInstance().images.get("2"));
                params.put("identity_image", DrivingLicenseStore.getInstance().images.get("3"));
                params.put("live_photo", DrivingLicenseStore.getInstance().images.get("6"));
            } else if (DrivingLicenseStore.getInstance().identityType.equals("IdentityCard")) {
                params.put("front_image", DrivingLicenseStore.getInstance().images.get("1"));
                params.put("back_image", DrivingLicenseStore.getInstance().images.get("2"));
                params.put("identity_image", DrivingLicenseStore.getInstance().images.get("4"));
                params.put("identity_back_image", DrivingLicenseStore.getInstance().images.get("5"));
                params.put("live_photo", DrivingLicenseStore.getInstance().images.get("6"));
            }

            JSONObject logJson = new JSONObject();
            logJson.put("des", "requestParams:" + params.toString());
            LogUtil.sendLogRequest((BaseActivity)mContext,"NativeUploadDriving.uploadDrivingPicture",logJson.toString());

            LogUtil.logDebug("dewfefwf", ("上传:" + "requestParams:" + params.toString()));
            // Answers come back under 27 on success and 28 on failure, where the failure payload
            // is error.getMessage() rather than the server body.
            client.post(MapSettings.sharedHandler.uploadUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);
                    listener.onResult(27, result);
                    client.setTimeout(30 * 1000);
                    LogUtil.logDebug("dwfregtet", ("onSuccess==" + result));

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.logDebug("dwfregtet", ("onFailure"));
                    listener.onFailure(28, error.getMessage());
                    client.setTimeout(30 * 1000);
                }

                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                }
            });
        } catch (Exception e) {
            // Exceptions restore the default timeout and report through the web delegate rather
            // than through code 28.
            client.setTimeout(30 * 1000);

            //*********************image exception*********************//
            String paramsStr = "{\"des\":\"uploadEndTripPictureFaild\",\"http errorinfo\":\"" + e.toString() + "\"}";
            LogUtil.sendLogRequest((BaseActivity)mContext, "NativeUploadDriving.uploadDrivingPictureFailed", paramsStr);
            ((BaseActivity)mContext).getWebDelegate().notifyUploadFilesFailed();

            LogUtil.logDebug("dwdewfrffgr", ("uploadDrivingLicense Exception:" + e.toString()));
            e.printStackTrace();
        }
    }

    /**
     * Posts to postUrl and forwards the raw body under 25; failures produce no callback.
     */
    public void requestMapquestPoi(JSONObject jsonObject) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.postUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                listener.onResult(25, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Route request on the same postUrl, returning the raw body under code 12 with failures
     * ignored.
     */
    public void requestRoute(JSONObject jsonObject) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.postUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                listener.onResult(12, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Posts to defaultUrl without reporting back: both callbacks are empty, so callers get no
     * result either way.
     */
    public void uploadLogSignature(JSONObject jsonObject) {
        try {
            RequestParams params = ParamsUtil.toParams(jsonObject);
            client.post(MapSettings.sharedHandler.defaultUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 上传日志信息
    public void uploadAppLog(final LocationReport report) {
        // Builds params directly rather than from JSON: identity from AppState2, device details
        // from android.os.Build, and position, label, content and time from the report.
        RequestParams params = new RequestParams();
        params.put("ak", AppState2.mapSettings.appKey);
        params.put("uk", AppState2.userInfo.userToken);
        params.put("serial_no", LocationReport.serialNo);
        params.put("mobile_os", "Android:" + android.os.Build.VERSION.RELEASE);
        // Spaces in the model become hyphens and the brand is prefixed with one space, so brand
        // "Brand" and model "Tab 8 Pro" give "Brand Tab-8-Pro".
        String mobileModel = android.os.Build.MODEL.replace(" ", "-");
        params.put("mobile_model", Build.BRAND + " " + mobileModel);
        params.put("mobile_time", report.timestamp);
        params.put("app_version", (AppState2.mapSettings.appVersion));
        params.put("longitude", report.location.lng);
        params.put("latitude", report.location.lat);
        params.put("label", report.label);
        params.put("order_no", AppState2.userInfo.orderId);
        params.put("content", report.content);
        params.put("sim_id", AppState2.userInfo.simId);

        // Goes to a fixed logging endpoint, not one from MapSettings; outcomes are only written to
        // the debug log.
        client.post("https://app-log.vendor.example/logger/add", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogUtil.logDebug("fregtgtrhy", ("onSuccess:" + report.timestamp));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtil.logDebug("fregtgtrhy", ("onFailure:" + error.getMessage()));
            }
        });
    }

    // 上传滑椅轮椅数据
    public void requestWheelchairList(JSONObject jsonObject) {
        // Posts to superUrl like the bike list, but tags the JSON with isWheelchairData and
        // answers under code 34.
        RequestParams params = ParamsUtil.toParams(jsonObject);

        try {
            client.post(MapSettings.sharedHandler.superUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // If the app left wheelchair mode while the request was in flight, the answer
                    // is dropped and only the requesting flag is cleared.
                    if (!AppState.appType.equals("wheelchair")) {
                        AppState.requesting = false;
                        return;
                    }
                    String responseString = new String(responseBody);
                    try {
                        JSONObject responseJson = new JSONObject(responseString);
                        // requesting stays set after a delivered answer; this method clears it
                        // only on the dropped, unparsable and failed paths.
                        responseJson.put("isWheelchairData", true);
                        listener.onResult(34, responseJson.toString());
                    } catch (JSONException e) {
                        AppState.requesting = false;
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    AppState.requesting = false;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Chooses the endpoint by app name: names matching either of the first two markers (the first
     * case-sensitively, the second in any case) use vantaaUrl, names containing the third marker
     * in any case use rolanUrl, and all others use superUrl.
     */
    public void requestBackRackList(JSONObject jsonObject, boolean isMotorData) {
        String url = "";
        if (AppState2.appInfo.appName.contains("Vantaa") || AppState2.appInfo.appName.toLowerCase().contains("bcaa")) {
            url = MapSettings.sharedHandler.vantaaUrl;
        } else if (AppState2.appInfo.appName.toLowerCase().contains("rolan")) {
            url = MapSettings.sharedHandler.rolanUrl;
        } else {
            url = MapSettings.sharedHandler.superUrl;
        }
        RequestParams params = ParamsUtil.toParams(jsonObject);
        try {
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseString = new String(responseBody);
                    try {
                        JSONObject responseJson = new JSONObject(responseString);
                        // isMotorData echoes the caller's argument into the result, so one code,
                        // 13, carries both kinds of rack list told apart by this field; requesting
                        // is left set when the answer is delivered.
                        responseJson.put("isMotorData", isMotorData);
                        listener.onResult(13, responseJson.toString());
                    } catch (JSONException e) {
                        AppState.requesting = false;
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    AppState.requesting = false;
                    reportFailure(responseBody, 13);
                }
            });
        } catch (Exception e) {
            // Only errors while queuing the post land here; they clear requesting without any
            // listener call.
            AppState.requesting = false;
        }
    }

    /**
     * Region lookup on orderUrl; the raw body goes out under 26 and failures produce no callback.
     */
    public void requestUserRegion(JSONObject jsonObject) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.orderUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                listener.onResult(26, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * cancelAllRequests(true) also interrupts requests already running; none of the handlers here
     * override onCancel, so nothing in this class clears in-flight flags on cancellation.
     */
    public void cancelRequests() {
        if (client != null) {
            client.cancelAllRequests(true);
        }
    }

    /**
     * Turns an HTTP failure into listener.onFailure with the body decoded in the platform charset,
     * or an empty string when the server sent none, so a timeout with no body gives (code, "").
     */
    private void reportFailure(byte[] responseBody, int responseId) {
        String errorMessage = "";
        if (responseBody != null) {
            errorMessage = new String(responseBody);
        }
        listener.onFailure(responseId, errorMessage);
    }

    public void loadH5Config(Context context) {
        RequestParams params = new RequestParams();
        // Fetches the page config file and forwards its raw text under code 44; a failure only
        // writes an empty debug log line.
        client.get("https://eu-storage.vendor.example/AppHtml5Config/h5config.js", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody);
                listener.onResult(44, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("", "");
            }
        });
    }

    // 上传附件, 拿到token
    public void uploadZendeskAttachment(final Context context, final String imagePath) {
        // The SDK session is initialised on every call before its upload provider is fetched.
        ZendeskSession.init(context);
        final UploadProvider uploadProvider = Support.INSTANCE.provider().uploadProvider();
        File file = ImagePicker.getImageFile(imagePath, context);
        // fileName is "/" plus a 14-digit local timestamp (yyyyMMddHHmmss) and ".jpg", so two
        // uploads within the same second map to the same copy path.
        String timeStamp = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())).format(new Date());
        String fileName = "/" + timeStamp + ".jpg";
        // The copy lives under the app's files directory in www/Assets/zendeskImages, and mkdirs
        // creates the whole chain the first time; context must be an Activity for this cast.
        File dir = new File(((Activity) context).getFilesDir().getAbsolutePath() + "/www/Assets/zendeskImages");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String jpgPath = dir.getAbsolutePath() + fileName;
        // The copy stays in app storage; the upload below sends the original file, not this copy.
        FileUtil.copyFile(file.getAbsolutePath(), jpgPath);

        final String zendeskName = "zendeskImages" + fileName;
        uploadProvider.uploadAttachment(fileName, file, "image/jpeg", new ZendeskCallback<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse uploadResponse) {
                // On Q and later the listener receives the relative copy path, such as
                // "zendeskImages/<timestamp>.jpg;<token>", and on older versions the caller's
                // original imagePath, in each case followed by ";" and the upload token under code
                // 18.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    listener.onResult(18, zendeskName + ";" + uploadResponse.getToken());
                } else {
                    listener.onResult(18, imagePath + ";" + uploadResponse.getToken());
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // On error the user sees a toast and the listener gets code 20 with the error
                // response's text.
                ToastUtil.showToast(context, context.getString(R.string.upload_failed));
                listener.onFailure(20, errorResponse + "");
            }
        });
    }

    // 提交zendesk的ticket
    public void submitZendeskTicket(final Context context, final OrderInfo ticket) {
        // 初始化
        ZendeskSession.init(context);

        // 把所有的相关数据组合在 description 中
        StringBuffer desStr = new StringBuffer();
        // desStr is handed to buildCustomFields and read back afterwards as the description, while
        // the returned list goes in as the custom fields.
        ArrayList customFields = ZendeskSession.buildCustomFields(ticket, desStr, AppState2.userInfo.zendeskFields);
        CreateRequest createRequest = new CreateRequest();
        createRequest.setSubject("Custom ticket");
        createRequest.setAttachments(ticket.pictureUrls);
        createRequest.setDescription(desStr.toString());
        createRequest.setCustomFields(customFields);
        // With no errorList the tags start as an empty ArrayList, so the region tag below can
        // still be added.
        List<String> tags = new ArrayList<>();
        if (ticket.errorList != null) {
            // Motorcycle mode builds tags with the motor variant; every other mode uses the
            // default builder.
            if (AppState.appType.equals("motorCycle")) {
                tags = ZendeskSession.buildMotorTags(ticket.errorList);
            } else {
                tags = ZendeskSession.buildDefaultTags(ticket.errorList);
            }
        }

        if (ticket.regionName != null) {
            // The region tag is lower-cased with spaces turned into underscores, so "North Park"
            // becomes "region_north_park"; an addParkingSpot ticket with a region also gets
            // suggestion2. ticket.type must be non-null whenever regionName is set.
            tags.add("region_" + ticket.regionName.toLowerCase().replace(" ", "_"));
            if (ticket.type.equals("addParkingSpot")) {
                tags.add("suggestion2");
            }
        }
        createRequest.setTags(tags);

        // 提交
        RequestProvider provider = Support.INSTANCE.provider().requestProvider();
        provider.createRequest(createRequest, new ZendeskCallback<Request>() {
            @Override
            public void onSuccess(Request request) {
                // Success returns the ticket's type under code 19, not the created request.
                listener.onResult(19, ticket.type);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // Failure sends the reason under 21 and shows a toast to the user.
                listener.onFailure(21, errorResponse.getReason() + "");
                ToastUtil.showToast(context, context.getString(R.string.upload_to_zendesk_failed));
            }
        });
    }

    /**
     * Decodes the downloaded bytes on a background thread with 1080 by 1920 as the target size,
     * writes a JPEG into the app-private screenImage directory and then records it; a bitmap that
     * fails to decode or a failed save stores nothing.
     */
    private void saveScreenImage(final boolean isScreen, final byte[] bytes, final String pictureId) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ActivityUtil.decodeSampledBitmap(bytes, 1080, 1920);
                if (bitmap != null) {
                    // The path is built from the package name under /data/data, so mContext must
                    // be set by the time this runs.
                    String path = "/data/data/" + mContext.getPackageName() + "/screenImage/";
                    File file = BitmapSaver.saveBitmap(bitmap, path, ".jpg");
                    LogUtil.logDebug("dwefrgt3g3", (isScreen + "===" + file));
                    if (file != null) {
                        saveImageUrl(file, isScreen, pictureId);
                    }
                }
            }
        });
    }

    /**
     * synchronized keeps one picture's URL and id written as a pair when two saves finish on
     * different background threads; screen and ad pictures use separate key pairs.
     */
    private synchronized void saveImageUrl(File file, boolean isScreen, String pictureId) {
        if (isScreen) {
            PreferenceUtils.putPreference(mContext, "screen_picture_url", file.getPath());
            PreferenceUtils.putPreference(mContext, "screen_picture_id", pictureId);
        } else {
            PreferenceUtils.putPreference(mContext, "ad_picture_url", file.getPath());
            PreferenceUtils.putPreference(mContext, "ad_picture_id", pictureId);
        }
    }

    private void downloadPicture(final boolean isScreen, Context context, String url, final String pictureId) {
        // BinaryHttpResponseHandler accepts only its allowed content types, image types by
        // default, so any other response arrives as a failure and is only logged.
        client.get(context, url, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogUtil.logDebug("dwefrgt3g3", "onSuccess");
                // Decoding and saving are handed off to a background thread from here, so this
                // callback returns at once.
                saveScreenImage(isScreen, responseBody, pictureId);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtil.logDebug("dwefrgt3g3", ("onFailure==" + error.getMessage()));
            }
        });
    }

    /**
     * Expects {"data":{"picture_url":..,"picture_id":..}}; a missing data object or key throws
     * JSONException, which is logged as no update needed, and the stored picture stays.
     */
    private void handlePictureUpdate(final boolean isScreen, String responseStr) {
        try {
            JSONObject jsonObject = new JSONObject(responseStr).getJSONObject("data");
            String pictureUrl = jsonObject.getString("picture_url");
            String pictureId = jsonObject.getString("picture_id");

            LogUtil.logDebug("dwefrgt3g3", pictureUrl);
            downloadPicture(isScreen, mContext, pictureUrl, pictureId);
        } catch (JSONException e) {
            LogUtil.logDebug("dwefrgt3g3", ("不需要更新=="+isScreen));
            e.printStackTrace();
        }
    }

    // 请求屏保、广告图片更新
    public void requestPictureUpdate(final boolean isScreen, JSONObject jsonObject) {
        // isScreen picks the screen-saver slot (true) or the ad slot (false) and is carried
        // through the download, the save and the preference keys.
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.post(MapSettings.sharedHandler.orderUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                LogUtil.logDebug("dwefrgt3g3", Thread.currentThread().getName());
                handlePictureUpdate(isScreen, responseStr);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Unlike the other orderUrl calls this one is a GET, so jsonObject's fields go into the query
     * string; the body returns raw under 33 and failures produce no callback.
     */
    public void requestAppUpdateInfo(JSONObject jsonObject) {
        RequestParams params = ParamsUtil.toParams(jsonObject);
        client.get(MapSettings.sharedHandler.orderUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                listener.onResult(33, responseStr);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    // 检查app是否可用
    public void checkAppVersion() {
        // Polls the checker file: status 0 ends the process at once with System.exit(0), 1 leaves
        // the app running, and any other value, a missing status or a network failure issues the
        // same request again straight away, so polling continues until 0 or 1 arrives.
        client.get("https://eu-static.vendor.example/operator/app_checker.js", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int result = jsonObject.getInt("status");
                    LogUtil.logDebug("dwefrewget", (result + "==" + Thread.currentThread().getName()));
                    switch (result) {
                        case 0:
                            // 退出app
                            System.exit(0);
                            break;
                        case 1:
                            // 不做处理
                            break;
                        default:
                            // 重新请求
                            checkAppVersion();
                            break;
                    }
                } catch (JSONException e) {
                    checkAppVersion();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                checkAppVersion();
            }
        });
    }

    // 检查版本是否过期
    public void checkVersionExpired(final String key) {
        // isCrash 0 does nothing; 1 shows an alert; any other value, a parse error or a network
        // failure repeats the same check immediately, as in checkAppVersion.
        client.get("https://eu-static.vendor.example/appBreaker/partner.js", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int isCrash = jsonObject.getInt("isCrash");
                    LogUtil.logDebug("dwefrewget", (isCrash + "==" + Thread.currentThread().getName()));
                    switch (isCrash) {
                        case 0:
                            break;
                        case 1:
                            // Both buttons are labelled "exit" and both call System.exit(0), so
                            // there is no way back into the app from this alert.
                            DialogHelper.showAlert(mContext, "This version is already expired,pls update to the newest version", "exit",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            System.exit(0);
                                        }
                                    }, "exit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            System.exit(0);
                                        }
                                    });
                            break;
                        default:
                            // 重新请求
                            checkVersionExpired(key);
                            break;
                    }
                } catch (JSONException e) {
                    checkVersionExpired(key);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                checkVersionExpired(key);
            }
        });
    }
}
