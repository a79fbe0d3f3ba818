/*
 * Hosts a screen made of a full-size web page layered over native views, and acts as the native
 * end of the page's JavaScript bridge, registered under the name "indexPlugin". On API 29 and
 * above the page runs in the system WebView and is served by a local HTTP server; below that it
 * runs in a Crosswalk view loaded from assets. Page calls arrive on the annotated methods, mostly
 * callSystemFunction, which decodes Base64 JSON arguments and dispatches by name to the map, BLE
 * lock, camera, login, payment, sharing, search-history and preference code. Server replies from
 * apiClient come back through handleWebCallback and handleUploadFailure by integer request code,
 * and answers reach the page through webDelegate. State is shared through static holders such as
 * AppState2, Mode.currentMode and DialogConfig, so the order of page calls matters, for example
 * searchBluetoothDevice before createOrderComplete.
 */
package com.dorvetec.ohbike.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ShareActionProvider;

import androidx.fragment.app.FragmentActivity;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.camera.BasePhotoTask;
import com.camera.CameraManager;
import com.camera.PictureCallbackHandler;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.GUI.AdPageDialog;
import com.dorvetec.ohbike.GUI.CameraPreview;
import com.dorvetec.ohbike.GUI.CustomDialog;
import com.dorvetec.ohbike.GUI.ScanListener;
import com.dorvetec.ohbike.GUI.ScanQRCodeView;
import com.dorvetec.ohbike.activity.PromoDialog;
import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.ble.BleLockController;
import com.dorvetec.ohbike.constant.Mode;
import com.dorvetec.ohbike.constant.PayConstants;
import com.dorvetec.ohbike.listener.IntPairListener;
import com.dorvetec.ohbike.model.AppState;
import com.dorvetec.ohbike.model.AppState2;
import com.dorvetec.ohbike.data.DrivingLicenseStore;
import com.dorvetec.ohbike.model.GeoPoint;
import com.dorvetec.ohbike.data.LoginConfig;
import com.dorvetec.ohbike.data.OrderInfo;
import com.dorvetec.ohbike.model.MapSettings;
import com.dorvetec.ohbike.model.PaymentInfo;
import com.dorvetec.ohbike.data.sdk.PaymentFactory;
import com.dorvetec.ohbike.data.zendesk.ZendeskSession;
import com.dorvetec.ohbike.login.FacebookLogin;
import com.dorvetec.ohbike.login.GoogleLogin;
import com.dorvetec.ohbike.login.GoogleLoginCallback;
import com.dorvetec.ohbike.map.BikeMapManager;
import com.dorvetec.ohbike.dialog.DialogHelper;
import com.dorvetec.ohbike.dialog.ApiClient;
import com.dorvetec.ohbike.dialog.config.CameraCallback;
import com.dorvetec.ohbike.dialog.config.DialogConfig;
import com.dorvetec.ohbike.webview.config.ResultListener;
import com.dorvetec.ohbike.webview.WebResourceLoader;
import com.dorvetec.ohbike.ohbikewebview.CrossWalkWebView;
import com.dorvetec.ohbike.ohbikewebview.RectStore;
import com.dorvetec.ohbike.ohbikewebview.SharingOSWebView;
import com.dorvetec.ohbike.ohbikewebview.WebBridge;
import com.dorvetec.ohbike.ohbikewebview.WebViewInitializer;
import com.dorvetec.ohbike.ohbikewebview.jsbridge.WebViewJsBridge;
import com.dorvetec.ohbike.payment.PaymentBridge;
import com.dorvetec.ohbike.payment.PaymentCallback;
import com.dorvetec.ohbike.service.LocationService;
import com.dorvetec.ohbike.session.Session;
import com.dorvetec.ohbike.util.ActivityUtil;
import com.dorvetec.ohbike.util.BitmapSaver;
import com.dorvetec.ohbike.util.DisplayUtil;
import com.dorvetec.ohbike.util.EventLogger;
import com.dorvetec.ohbike.util.FileUtil;
import com.dorvetec.ohbike.util.ImagePicker;
import com.dorvetec.ohbike.util.LanguageUtil;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.PermissionCallback;
import com.dorvetec.ohbike.util.PermissionUtils2;
import com.dorvetec.ohbike.util.PreferenceUtils;
import com.dorvetec.ohbike.util.SensorMonitor;
import com.dorvetec.ohbike.util.ThreadUtils;
import com.dorvetec.ohbike.util.ToastUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.soltavex.support.ble.command.CommandTask;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

import zendesk.answerbot.AnswerBotEngine;
import zendesk.chat.Chat;
import zendesk.chat.ChatConfiguration;
import zendesk.chat.ChatEngine;
import zendesk.chat.ChatProvider;
import zendesk.chat.ProfileProvider;
import zendesk.chat.VisitorInfo;
import zendesk.messaging.MessagingActivity;
import zendesk.support.guide.HelpCenterActivity;

/**
 * The activity implements the scan, Facebook, Google, payment, permission and camera callback
 * interfaces itself, so it can pass "this" to each of those helpers and receive their results
 * here. Through the BaseActivity getters at the bottom, other code can reach webDelegate,
 * apiClient and mapManager.
 */
public class WXEntryActivity
        extends FragmentActivity
        implements QRCodeView.Delegate, FacebookCallback<LoginResult>, ScanListener, CameraCallback, GoogleLoginCallback, PaymentCallback, PermissionCallback, BaseActivity {
    /**
     * Bridge used to call the page's JavaScript. It is created only near the end of onCreate,
     * after the web view has started loading. Every page callback and server-result handler here
     * uses it without a null check, so none of them may run before that point.
     */
    public WebViewJsBridge webDelegate;
    private GoogleLogin googleLoginManager;
    /**
     * Maps a picture key to an uploaded picture value. Request code 18 adds entries by splitting
     * "key;value", and submitIssueImages turns the page's key list into values through this map.
     * Created lazily, and dropped on leaveReportPage and on result 19.
     */
    private ArrayMap<String, String> pictureUrlMap;
    /**
     * Singleton map manager. onCreate can return before this is assigned (the brought-to-front and
     * missing-user exits), which is why the lifecycle callbacks check it for null.
     */
    private BikeMapManager mapManager;
    /**
     * Registered once, on the first onResume, by registerNetworkReceiver. onDestroy unregisters it
     * only when it was created.
     */
    public NetworkChangeReceiver networkChangeReceiver;
    /**
     * Created on first use by createCameraPreview and reused afterwards. removeCameraPreview only
     * detaches it, so it stays non-null, and the flash and scan cases keep acting on it.
     */
    public CameraPreview cameraPreview;
    /**
     * Shown while the page comes from a stored non-default address and hidden while the bundled
     * page is in use, so the screen shows which source is active.
     */
    private ImageView localServerImage;
    /**
     * Embedded HTTP server used only on API 29 and above, on the port from the webServerPort
     * string resource. It serves the bundled page to the system WebView.
     */
    private WebResourceLoader localServer;
    /**
     * Connection object for locks of type 15. checkBluetoothDevice and searchBluetoothDevice each
     * disconnect the old one and build a new one. createOrderComplete and the retry dialogs reuse
     * whichever one exists.
     */
    private com.soltavex.support.ble.connection.DeviceKeyCommand deviceKeyCommand;
    private ShareActionProvider shareActionProvider;
    public FrameLayout rootLayout;
    private View webView;
    private ZXingView zxingView;
    /**
     * Server client built in onCreate from the user token and map settings. Its listener sends
     * failures to handleUploadFailure and results to handleWebCallback, with an integer code
     * identifying the request.
     */
    public ApiClient apiClient;
    /**
     * Controller for every lock type other than 15. It is built once by initBleLockController,
     * which runs on each onResume and in several bridge cases, and it reports lock events through
     * lockCallback.
     */
    public BleLockController bleLockController;
    /**
     * serialNo and paymentId are saved by result 46 and sent back with the checkout resource path
     * when onActivityResult receives request 242 with result 100.
     */
    String serialNo;
    String paymentId;
    /**
     * Local path of a picked image. onActivityResult sets it for request 4 from the gallery URI
     * and sets it back to null after handling request 3.
     */
    public String imagePath;
    /**
     * Wraps the QR scanner view. onCreate removes zxingView from the layout and hands it to this
     * wrapper together with the web view's child index.
     */
    private ScanQRCodeView scanQRCodeView;
    /**
     * Last id passed by getBikeId, getUploadImageUrl or getUploadCertificationImageUrl. It is
     * echoed back to the page with scan results and uploaded image values.
     */
    private String pendingBikeId;
    private FacebookLogin facebookLoginManager;
    /**
     * Recent search keywords, oldest first and at most five. It is loaded on a background thread
     * in onCreate and stays null until that load finishes, or for good if the stored JSON fails to
     * parse.
     */
    private JSONArray searchHistory;
    /**
     * True from startScanning until a scan result or scanQrCodeClose. onResume resumes the scanner
     * only while this is true.
     */
    private Boolean isScanning = false;
    /**
     * Set once the page has called indexready.
     */
    public boolean isIndexReady = false;
    /**
     * bleKey, bleDeviceType and blePairingKey are passed unchanged to the DeviceKeyCommand builder
     * for each type-15 connection.
     */
    private String bleKey = "BLE_KEY_PLACEHOLDER";
    private String bleDeviceType = "99";
    private String blePairingKey = "BLE_SECRET_PLACEHOLDER";
    /**
     * Set when the location permission request (code 1008) is denied.
     */
    private boolean locationPermissionRequested = false;

    /**
     * Order of steps: app state is initialised and the root check runs before super.onCreate. The
     * layout is picked by API level, then onCreate leaves early if no user info is loaded. After
     * that the web view is configured and loaded, and only then are the JS bridge, API client,
     * scanner and search history set up, because they depend on the web view and on the user
     * state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before anything reads AppState2, including ensureUserInitialized and the ApiClient
        // arguments further down.
        AppState2.init(this);
        // copy local assets to disk
        FileUtil.copyAssetDir(this, "www/Assets");

        // check whether get root or not
        if (checkGetRootAuth()) {
            // Both buttons end the process with System.exit(0), so on a device where
            // checkGetRootAuth returns true the user can only leave the app.
            DialogHelper.showAlert(this, "Our service can not run at the root device.", "exit",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    }, "exit",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    });
        }

        // On API 29 and below, DisplayUtil is applied before super.onCreate.
        if (Build.VERSION.SDK_INT <= 29)
            DisplayUtil.applyDisplayFix(this);

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // finish when the activity is only brought to the front of an existing task
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Finishing inside onCreate skips onStart and onResume and goes straight to onDestroy.
            // That is why onDestroy null-checks the scanner, map manager and receiver: none of the
            // fields below are set on this path.
            finish();
            return;
        }

        // The layout chosen here fixes the web view class. API 29 and above get a SharingOSWebView
        // and lower levels a CrossWalkWebView, and every later SDK_INT >= 29 branch casts webView
        // on that basis.
        if (Build.VERSION.SDK_INT >= 29) {
            setContentView(R.layout.activity_main_layout_with_native_webview);
        } else {
            setContentView(R.layout.activity_main_layout_with_cross_walk);
        }

        // go back to the splash screen when user info is missing
        if(ensureUserInitialized()) return;

        // Root container shared by the web view, the scanner and the camera preview;
        // mapManager.setMapVisibility also acts on it.
        rootLayout = findViewById(R.id.root_layout);
        mapManager = BikeMapManager.getInstance(this);
        // Static hook: PermissionUtils2 sends grant results to onGrantedSuccessful and
        // onGrantedFailed through this reference.
        PermissionUtils2.permissionCallback = this;

        // On API 29 and above, the short-edges cutout mode lets the window extend into the notch
        // area.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= 29) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);

        // Static reference to this activity, set so code outside the activity can reach it through
        // DialogConfig.
        DialogConfig.pushHandler = this;

        // A failure here is only logged; setup goes on with the web view as is.
        try {
            WebViewInitializer.initialize(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // The isFirstEnter1 preference defaults to true. With the ad_page_show feature off,
        // PromoDialog appears only on first entry. With it on, AdPageDialog appears every time and
        // gets the first-entry flag.
        boolean isFirst = (Boolean) PreferenceUtils.getPreference(this, "isFirstEnter1", true);
        if(!ActivityUtil.isFeatureOn(this, R.string.ad_page_show)){
            if(isFirst){
                new PromoDialog(this,isFirst).show();
            }
        }else {
            new AdPageDialog(this,isFirst).show();
        }

        // The full screen height is used for both the content view and the web view, so the page
        // covers the whole screen whatever the bar sizes are.
        int contentHeight = DisplayUtil.getScreenHeight(this);
        final View currentView = findViewById(R.id.viewContent);

        // The notch height is used only in the Crosswalk page URL; the native branch sends
        // notchSize=0.
        int notchSize = DisplayUtil.getNotchHeight(this);

        // Native WebView setup for API 29 and above. Page links that carry the marker
        // "_target=_blank" are sent outside the web view; everything else loads in place.
        if (Build.VERSION.SDK_INT >= 29) {
            webView = findViewById(R.id.main_webview);
            WebSettings webSettings = ((SharingOSWebView)webView).getSettings();
            // A text zoom of 100 keeps the page layout independent of the system font scale.
            webSettings.setTextZoom(100);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            // The cache-first mode applies to later loads; clearCache(true) just below empties the
            // cache on every launch.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webView.setScrollContainer(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            ((SharingOSWebView) webView).rectStore = new RectStore();
            // The content container and the web view both get the full screen height.
            currentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
            webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
            Log.d("","");
            ((SharingOSWebView)webView).setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // When the URL contains "_target=_blank", it is opened through
                    // ActivityUtil.openUrl, and returning true stops the web view from loading it.
                    // All other URLs follow the default handling.
                    if(url.contains("_target=_blank")){
                        ActivityUtil.openUrl(WXEntryActivity.this, url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // A transparent background lets views below the web view in rootLayout show through
            // the page.
            webView.setBackgroundColor(Color.TRANSPARENT);
            ((SharingOSWebView)webView).addJavascriptInterface(this, "indexPlugin");
            ((SharingOSWebView)webView).clearCache(true);
            ((SharingOSWebView)webView).clearHistory();

            // Indicator view whose visibility shows whether a stored page address is in use.
            localServerImage = findViewById(R.id.localServerImage);

            // Default page: the index.html copied into the files directory at startup, with the UI
            // language as a query parameter.
            String defaultUrl = "file:" + getFilesDir().getAbsolutePath() + "/www/Assets/index.html?languageName=" + LanguageUtil.getLanguage(this);

            // The stored preference h5_is_local_server_address overrides the default page when
            // present; without it the lookup returns defaultUrl.
            String url = (String) PreferenceUtils.getPreference(getContext(), "h5_is_local_server_address", defaultUrl);

            // Switches off remote inspection of the page's contents.
            WebView.setWebContentsDebuggingEnabled(false);

            // An empty or default address means the bundled page is served over localhost instead
            // of file:, and the indicator is hidden. Any other stored address is loaded directly
            // and the indicator is shown.
            if(url.isEmpty() || url.equals(defaultUrl)) {

                try {

                    int port = Integer.parseInt(getString(R.string.webServerPort));

                    localServer = new WebResourceLoader(port);

                    localServer.mContext = getContext();

                    localServer.assetManager = getAssets();

                    // If starting the server throws IOException, the catch below only prints the
                    // trace and loadUrl is skipped, so no page is loaded on this path.
                    localServer.start();

                    String serverUrl = "http://localhost:" + port + "/index.html?rnd=" + System.currentTimeMillis() + "&languageName="
                            + LanguageUtil.getLanguage(this) + "&notchSize=" + 0;

                    ((SharingOSWebView)webView).loadUrl(serverUrl);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The bundled page is in use, so the indicator is hidden.
                localServerImage.setVisibility(View.INVISIBLE);

            } else {

                ((SharingOSWebView)webView).loadUrl(url);
                // A stored address is in use, so the indicator is shown.
                localServerImage.setVisibility(View.VISIBLE);

            }

        } else {

            // Crosswalk setup below API 29. It gets the same full-height layout and the same
            // "_target=_blank" handling through an XWalkResourceClient.
            currentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));

            webView = findViewById(R.id.main_webview);
            webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
            ((CrossWalkWebView) webView).rectStore = new RectStore();
            ((CrossWalkWebView) webView).setUIClient(new XWalkUIClient((CrossWalkWebView) webView));
            ((CrossWalkWebView) webView).setResourceClient(new XWalkResourceClient((CrossWalkWebView) webView) {
                @Override
                public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                    // Same rule as the native client: a URL containing "_target=_blank" is opened
                    // outside, and returning true keeps it out of the view.
                    if(url.contains("_target=_blank")){
                        ActivityUtil.openUrl(WXEntryActivity.this, url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // Transparent for the same reason as in the native branch, so views below the page
            // stay visible.
            webView.setBackgroundColor(Color.TRANSPARENT);
            ((CrossWalkWebView) webView).addJavascriptInterface(this, "indexPlugin");

            localServerImage = findViewById(R.id.localServerImage);

            // Here the page loads straight from the APK assets, and it gets the real notch height,
            // unlike the native branch.
            String url = "file:///android_asset/www/Assets/index.html?languageName=" + LanguageUtil.getLanguage(this) + "&notchSize=" + notchSize;
            Log.d("webviewLog", url);
            // The stored address is looked up with the asset URL as its default, so "no
            // preference" and "preference equals the asset URL" both take the asset branch below.
            String storedUrl = (String) PreferenceUtils.getPreference(getContext(), "h5_is_local_server_address", url);
            // Crosswalk's counterpart of disabling WebView contents debugging.
            XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, false);

            // Example: stored "" or the asset URL loads the asset page and hides the indicator;
            // any other stored value is loaded as is and shows it.
            if (!storedUrl.isEmpty() && !storedUrl.equals(url)) {

                ((CrossWalkWebView) webView).loadUrl(storedUrl, null);

                // A stored address is in use, so the indicator is shown.
                localServerImage.setVisibility(View.VISIBLE);

            } else {

                ((CrossWalkWebView) webView).loadUrl(url);
                // The asset page is in use, so the indicator is hidden.
                localServerImage.setVisibility(View.INVISIBLE);

            }
            ((CrossWalkWebView) webView).setZOrderOnTop(true);
        }

        // The bridge gets the already-loaded web view. The map manager then reports to the page
        // through the same bridge.
        webDelegate = new WebViewJsBridge(this, webView);
        mapManager.setListener(webDelegate);
        MapSettings config = AppState2.mapSettings;
        // Both listener callbacks just route by code: failures go to handleUploadFailure and
        // results to handleWebCallback, which contain all per-request handling.
        apiClient = new ApiClient(new ResultListener() {
            @Override
            public void onFailure(int code, String info) {
                handleUploadFailure(code, info);
            }

            @Override
            public void onResult(int code, String data) {
                handleWebCallback(code, data);
            }
        }, AppState2.userInfo.userToken, config.sk, config.appVersion, config.deviceModel);
        // The client's mContext is set right after construction.
        apiClient.mContext = this;

        // The scanner view is wired to this activity as its delegate and then removed from the
        // layout. ScanQRCodeView receives it together with the web view's child index.
        zxingView = findViewById(R.id.zxingview);
        zxingView.setDelegate(this);
        rootLayout.removeView(zxingView);

        scanQRCodeView = new ScanQRCodeView(this, rootLayout, rootLayout.indexOfChild(webView), zxingView);
        // Scan results reach OnScanResultCallbak through this listener as well as through
        // onScanQRCodeSuccess.
        scanQRCodeView.scanListener = this;

        // The search history is read off the main thread. A stored "" gives an empty array, and
        // '["a","b"]' gives a two-element array. A parse failure leaves searchHistory null, and
        // getSearchHistory then returns without answering.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                // The preference file name and the key inside it both come from string resources;
                // addSearchHistory and clearSearchHistory use the same pair.
                SharedPreferences searchHistoryPreferences = getSharedPreferences(getString(R.string.key_user_search_history), MODE_PRIVATE);
                String historyJson = searchHistoryPreferences.getString(getString(R.string.key_word_user_search_history), "");

                if (historyJson.equals("")) {

                    searchHistory = new JSONArray();

                } else {

                    try {

                        // The string is read a second time with "[]" as default; the first read
                        // already ruled out the empty case.
                        searchHistory = new JSONArray(searchHistoryPreferences.getString(getString(R.string.key_word_user_search_history), "[]"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * Returns nothing. On API 20 and above it installs an insets listener on the decor view and
     * reports through navigationListener. hasNavigation is true only when the bottom inset equals
     * the navigation bar dimension. Example with a 126 px bar: inset 126 gives (true, 126), inset
     * 0 gives (false, 0), and a taller inset such as 800 is not reported at all.
     */
    public static void isNavigationBarExist(Activity activity, final NavigationListener navigationListener){

        // A null activity means no listener is installed.
        if (activity == null) return;

        final int navigationHeight = getNavigationHeight(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    int height = 0;
                    boolean hasNavigation = false;

                    if (insets != null) {
                        // The system-window bottom inset is compared with the navigation bar
                        // resource height to decide whether a bar is present.
                        height = insets.getSystemWindowInsetBottom();

                        if (height == navigationHeight) {
                            hasNavigation = true;
                        }

                    }

                    if (navigationListener != null) {
                        // Insets larger than the bar height are filtered out, so the listener
                        // hears only about the bar.
                        if (height <= navigationHeight)
                            navigationListener.onInsetsChanged(hasNavigation, height);
                    }

                    // The insets are returned unchanged, so the view's normal inset handling still
                    // takes place.
                    return insets;
                }
            });
        }
    }

    /**
     * Reads navigation_bar_height from the system resources.
     *
     * @param activity
     * @return Navigation bar height.
     */
    public static int getNavigationHeight(Context activity) {

        // With no context there are no resources to read, so 0 is returned.
        if (activity == null) return 0;

        Resources resources = activity.getResources();
        // A resourceId of 0 means the platform has no such dimension, and the height stays 0.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }

        return height;

    }

    /**
     *
     * @param activity
     * @return if StatusBar is Shown
     */
    public static boolean isStatusBarShown(Activity activity) {
        // Masking out FLAG_FULLSCREEN leaves the flags unchanged only when that bit was already
        // clear. Example: flags 0x400 become 0x0, the comparison fails and false is returned;
        // flags 0x0 stay equal and true is returned.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();

        return (layoutParams.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN))
                == layoutParams.flags;
    }


    /**
     * Returns the host address of the first non-loopback address found across all interfaces, in
     * enumeration order, so it may be IPv4 or IPv6. Returns null when there is none or when
     * listing the interfaces throws SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * All grant results go to PermissionUtils2, which reports back through the permissionCallback
     * set in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        PermissionUtils2.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Chosen when ensureLocationReady fails or location permission is denied. For one app-name
     * match, if no location is known, the map camera first moves to the default_location resource,
     * whose first and second comma-separated numbers become the GeoPoint; then the app settings
     * open. All other apps get the standard permission dialog.
     */
    public void showPermissionDialog(){
        if (AppState2.appInfo.appName.contains("Indigo")) {
            if(mapManager!=null&&mapManager.currentLocation==null) {
                String locationString = this.getResources().getString(R.string.default_location);
                String[] locationArray = locationString.split(",");
                GeoPoint geoPoint = new GeoPoint(Double.valueOf(locationArray[0]), Double.valueOf(locationArray[1]));
                mapManager.moveCameraTo(geoPoint);
            }
            ActivityUtil.openAppSettings(this);
        }else {
            PermissionUtils2.showPermissionDialog(this, getString(R.string.android_location_permissions), getString(R.string.cancel), getString(R.string.settings), false);
        }
    }

    /**
     * An empty keyword is ignored; any other keyword goes to the map manager's autocomplete
     * search.
     */
    private void searchLocation(String keyword) {

        if (keyword.equals(""))
            return;

        mapManager.searchAutocomplete(keyword);

    }

    /**
     * Called by the page once its index page is ready. In order, it runs version checks chosen by
     * app-name substring, pushes the location state, shows or hides third-party login entries,
     * restores the Zendesk identity, and reads the stored order id. It then pushes user info,
     * creates the map (mapManager.onCreate runs only here), asks for region and update info, and
     * shows any push payload from the launch intent.
     */
    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void indexready() {

        // App-name substring matches choose which version check runs; the checks are independent,
        // so more than one can fire.
        if (AppState2.appInfo.appName.toLowerCase().contains("bike2use")) {
            apiClient.checkAppVersion();
        }
        if (AppState2.appInfo.appName.toLowerCase().contains("uniwheels")) {
            apiClient.checkVersionExpired("uniwheels");
        }
        // The location state pushed to the page depends on the app name: one match always gets
        // zeros, and the others get the previous and new user states.
        if (AppState2.appInfo.appName.toLowerCase().contains("sharingos")) {

            webDelegate.setUserLocationState(0, 0);

        } else {

            webDelegate.setUserLocationState(AppState2.userState.previousState, AppState2.userState.newState);

        }

        if (AppState2.appInfo.appName.toLowerCase().contains("scoot")) {
            apiClient.fetchIconConfig();
        } else if (AppState2.appInfo.appName.toLowerCase().contains("rolan") ||
                AppState2.appInfo.appName.toLowerCase().contains("tampereen")) {
            webDelegate.hide3rdLoginEntry();
        } else {
            webDelegate.show3rdLoginEntry();
        }

        // The readiness flag is set only after the version and login-entry calls above have gone
        // out.
        isIndexReady = true;

        ZendeskSession.setJwtIdentity((String) PreferenceUtils.getPreference(this, "zendeskJwtIdentity", ""));

        SharedPreferences userPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
        // The order id is read before reportUserInfo may clear the user preferences, so the
        // initUserInfo call below still carries the id read here even if the stored data was just
        // wiped.
        String orderId = userPreferences.getString("orderId", "");
        AppState2.userInfo.orderId = orderId;

        try {
            // With userId 0 this clears the stored user and pushes blank user info; any exception
            // is only printed, so page setup continues.
            reportUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The app label sent to the page is the Zendesk SDK's app_name string followed by the app
        // version.
        webDelegate.initUserInfo(
                AppState2.userInfo.userToken,
                AppState2.userInfo.getNickName(),
                AppState2.mapSettings.sk,
                AppState2.mapSettings.appVersion,
                AppState2.mapSettings.deviceModel,
                LoginConfig.loginType,
                LanguageUtil.getLanguage(this),
                orderId,
                String.valueOf(AppState2.userInfo.checkBoxState),
                this.getResources().getString(com.zendesk.sdk.R.string.app_name) + " " +
                        AppState2.mapSettings.appVersion,
                String.valueOf(AppState2.userInfo.userId),
                AppState2.userInfo.email,
                AppState2.userInfo.chosenArea
        );

        webDelegate.getNativeLanguage();

        // The map is created only now, once the page can receive map events.
        mapManager.onCreate();
        webDelegate.requestUserRegion();
        webDelegate.requestAppUpdateInfo();

        // Must run after initUserInfo, so a push payload from the launch intent reaches an
        // initialised page.
        handleIntentCustomData();

    }

    /**
     * On a background thread, waits for the Firebase token by polling every 2 seconds with no
     * upper limit. Then, if clientId is set, it subscribes to the topics clientId and
     * clientId_regionId and sends the token to the server with type "3". Example: clientId "7" and
     * regionId "12" give the topics "7" and "7_12".
     */
    private void uploadPushToken() {

        try {

            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {

                    FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                    if (firebaseMessaging != null) {

                        // Loops until a token exists; an interrupt is only printed and the loop
                        // keeps waiting.
                        while (FirebaseInstanceId.getInstance().getToken() == null) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // With an empty clientId there is no topic to join, so the token is not
                        // sent either.
                        if (!TextUtils.isEmpty(AppState2.userInfo.clientId)) {
                            String eventName = AppState2.userInfo.clientId + "_" + AppState2.userInfo.regionId;
                            firebaseMessaging.subscribeToTopic(AppState2.userInfo.clientId);
                            firebaseMessaging.subscribeToTopic(eventName);
                            LogUtil.logDebug("efrgt", eventName);
                            webDelegate.updateTokenKeyToServer(FirebaseInstanceId.getInstance().getToken(), String.valueOf(AppState2.userInfo.userId),"3");
                        }
                    }

                }
            });

        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Only ever unsubscribes. With defaultTopic true it leaves clientId_0, for example "7_0" for
     * client "7". With false it first waits for the token, sends it again, and then leaves
     * clientId_regionId. Result 26 calls it with true; logout calls it with false.
     */
    private void subscribeTopics(final boolean defaultTopic) {

        try {

            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {

                    FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                    if (firebaseMessaging != null) {

                        String eventName;
                        if (!defaultTopic) {

                            // Same unbounded 2-second polling as in uploadPushToken.
                            while (FirebaseInstanceId.getInstance().getToken() == null) {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            eventName = AppState2.userInfo.clientId + "_" + AppState2.userInfo.regionId;
                            webDelegate.updateTokenKeyToServer(FirebaseInstanceId.getInstance().getToken(), String.valueOf(AppState2.userInfo.userId),"3");
                        } else {
                            eventName = AppState2.userInfo.clientId + "_0";
                        }
                        // Nothing is unsubscribed when clientId is empty.
                        if (!TextUtils.isEmpty(AppState2.userInfo.clientId)) {
                            firebaseMessaging.unsubscribeFromTopic(eventName);
                        }
                    }

                }
            });

        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Passes the "custom" extra of the current intent to the page. Because onNewIntent calls
     * setIntent, this reads the latest intent. A missing bundle or an empty value does nothing.
     */
    private void handleIntentCustomData() {

        Intent intent = getIntent();
        if (intent != null) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String custom = bundle.getString("custom");

                if (TextUtils.isEmpty(custom))
                    return;

                webDelegate.showExchangePanel(custom);

            }

        }

    }

    /**
     * Forwards the page's request for the phone's current location to the map manager.
     */
    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void getNowPhoneLocation() {

        mapManager.getNowPhoneLocation();

    }

    /**
     * Reads the array in groups of five: an element id followed by four numbers, all stored in the
     * active web view's rectStore. Example: "btn|10|20|100|40" gives putRect("btn", 10, 20, 100,
     * 40). A length that is not a multiple of five throws an Error rather than an Exception, and a
     * non-numeric field throws NumberFormatException.
     */
    private void applyHtmlNodes(String[] elements) {

        if (elements.length % 5 != 0 ) {
            throw new Error("elements length not correct");
        }

        for (int i = 0 ; i < elements.length; i+=5) {
            // The store is reached through the class that matches the layout chosen in onCreate.
            if (Build.VERSION.SDK_INT >= 29) {
                ((SharingOSWebView) webView).rectStore.putRect(elements[i], Float.valueOf(elements[i+1]), Float.valueOf(elements[i+2]), Float.valueOf(elements[i+3]), Float.valueOf(elements[i+4]));
            } else {
                ((CrossWalkWebView) webView).rectStore.putRect(elements[i], Float.valueOf(elements[i+1]), Float.valueOf(elements[i+2]), Float.valueOf(elements[i+3]), Float.valueOf(elements[i+4]));
            }

        }

    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void initHtmlNodes(String htmlNodes) {

        // initHtmlNodes, addHtmlNode and modifyHtmlNode all parse the same pipe-separated format
        // and go through applyHtmlNodes. The split pattern escapes "|" because split takes a
        // regular expression.
        String[] elements = htmlNodes.split("\\|");
        applyHtmlNodes(elements);

    }

    /**
     * add html's elem to rect maps
     * @param addedHtmlNode htmlNode splitted by |
     */
    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void addHtmlNode(String addedHtmlNode) {

        // Same parsing as initHtmlNodes; each group of five is stored under its id.
        String[] elements = addedHtmlNode.split("\\|");
        applyHtmlNodes(elements);
    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void removeHtmlNode(String removedHtmlNode) {

        // Uses the same five-field layout but reads only every fifth element as the id, and it has
        // no length check. Example: "a|1|2|3|4|b" removes "a" and "b".
        String[] elements = removedHtmlNode.split("\\|");
        for (int i = 0; i < elements.length; i+= 5) {
            if (Build.VERSION.SDK_INT >= 29) {
                ((SharingOSWebView) webView).rectStore.removeRect(elements[i]);
            } else {
                ((CrossWalkWebView) webView).rectStore.removeRect(elements[i]);
            }
        }

    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void modifyHtmlNode(String modifiedHtmlNode) {

        // Stores the changed groups exactly like addHtmlNode.
        String[] elements = modifiedHtmlNode.split("\\|");
        applyHtmlNodes(elements);
    }

    /**
     * The map manager's onStart runs before the superclass call.
     */
    @Override
    protected void onStart() {
        LogUtil.logDebug("dewfrfrg","onStart");
        if (mapManager != null)
            mapManager.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {

        // The map manager's onStop runs before the superclass call.
        LogUtil.logDebug("dewfrfrg","onStop==");
        if (mapManager != null)
            mapManager.onStop();
        super.onStop();

    }

    /**
     * Main entry point for page calls. paramsBase64 decodes to a JSON array of arguments, and
     * methodName picks the case. A JSONException anywhere ends the call at that point, but side
     * effects already made remain. Other exceptions, such as NumberFormatException, propagate out.
     * On the system WebView these methods run off the main thread, which is why UI work below is
     * posted with runOnUiThread.
     */
    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void callSystemFunction(String methodName,
                                   String paramsBase64) throws Throwable {

        try {

            // Base64.DEFAULT decoding accepts line-wrapped input. An invalid array string throws
            // JSONException, which is caught at the end of the method.
            JSONArray jsonArray = new JSONArray(new String(Base64.decode(paramsBase64, Base64.DEFAULT)));

            switch (methodName) {
                case "changeMapType": {
                    // The map type arrives as a string and is parsed to int.
                    String mapType = jsonArray.getString(0);
                    mapManager.setMapType(Integer.parseInt(mapType));
                    break;
                }
                // A second Base64 layer holds [amount, currency, orderId, quantity,
                // paymentMethod], for example [9.5, "EUR", "A1", 1, "card"]. Fewer than five
                // entries shows an error alert instead. Otherwise the values are kept in
                // AppState2.paymentInfo for the later payment steps.
                case "openNativePayment": {
                    String payDatas64 = jsonArray.getString(0);
                    JSONArray payDatas = new JSONArray(new String(Base64.decode(payDatas64,Base64.DEFAULT)));
                    if (payDatas.length() < 5){

                        // The alert is built on the bridge thread but shown inside runOnUiThread.
                        AlertDialog.Builder builder=new AlertDialog.Builder(this);
                        builder.setMessage("payment data have error,pls contact with admin");
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                builder.show();
                            }
                        });
                        break;
                    }

                    AppState2.paymentInfo.amount = payDatas.getDouble(0);
                    AppState2.paymentInfo.currency = payDatas.getString(1);
                    AppState2.paymentInfo.orderId = payDatas.getString(2);
                    AppState2.paymentInfo.quantity = payDatas.getInt(3);
                    AppState2.paymentInfo.paymentMethod = payDatas.getString(4);
                    // The loading bar is shown ("1") before the request goes out; result and
                    // failure handling later set it back to "0".
                    webDelegate.setLoadingBarType("1");
                    // A special order-id marker sends the flow through the payment configuration
                    // request first. Any other value asks for a charge directly with amount, order
                    // id and currency.
                    if (AppState2.paymentInfo.orderId.equals("ccavenue")){
                        webDelegate.requestPaymentConfig();
                        break;
                    }
                    webDelegate.requestHyperPayCharge(AppState2.paymentInfo.amount,AppState2.paymentInfo.orderId,AppState2.paymentInfo.currency);
                    break;
                }
                case "getNowUserLocationState":
                    // Answers with the current user location state from AppState2.
                    webDelegate.setUserNowLocationState(AppState2.userState.currentState);
                    break;
                case "UploadLicenseImages":
                    // Completes the shared photo task: missing files are filled in before capture
                    // is finished. Nothing happens when no task exists.
                    if (DialogConfig.photoTask != null) {
                        DialogConfig.photoTask.fillMissingFiles();
                        DialogConfig.photoTask.finishCapture();
                        LogUtil.logDebug("dewfefwf","sTakePictureCallback");
                    }
                    break;
                // Closing flow. The arguments are [lockId, lockType, password, skipFlag] or
                // [lockId, lockType, password, plate, skipFlag]. Example: ["L1", 3, "pw", 1] gives
                // skip 1; ["L1", 3, "pw", "AB12", 0] stores plate AB12 and gives skip 0. The lock
                // id and type are applied first so bleLockInfo holds the MAC address used below.
                case "checkBluetoothDevice": {

                    AppState2.bleLockInfo.setLockId(jsonArray.getString(0));
                    AppState2.bleLockInfo.lockType = jsonArray.getInt(1);
                    AppState2.bleLockInfo.applyLockType(AppState2.bleLockInfo.lockType);
                    AppState2.bleLockInfo.password = jsonArray.getString(2);
                    // The encryption key comes from a string resource, not from the page.
                    AppState2.bleLockInfo.encryptKey = getString(R.string.lock_encrypt_key);
                    int skipBleCheck;
                    if (jsonArray.length() == 4) {
                        skipBleCheck = jsonArray.getInt(3);
                    } else {
                        AppState2.userInfo.plateNumber = jsonArray.getString(3);
                        skipBleCheck = jsonArray.getInt(4);
                    }

                    // The MAC address held in bleLockInfo after setLockId and applyLockType is
                    // logged to the server.
                    JSONObject lockDetailLog = new JSONObject();
                    lockDetailLog.put("bleMacAddress", AppState2.bleLockInfo.bleMacAddress);
                    LogUtil.sendLogRequest(this, "NativeBLE.parseLockDetailData", lockDetailLog.toString());

                    // When location isn't ready, a permission dialog is shown and the call returns
                    // with no reply to the page.
                    if (ensureLocationReady()) return;

                    // Type-15 close: any old connection is dropped, a new one is built and
                    // connected, and on onReady a lock(1) command is queued. On success the page
                    // gets forcedEndOfOrder with "1", "100" and the lock token on the UI thread,
                    // and the connection is closed. On failure the connection is only closed.
                    if (AppState2.bleLockInfo.lockType == 15) {
                        if (deviceKeyCommand != null) {
                            deviceKeyCommand.disconnect();
                        }
                        com.soltavex.support.ble.BleHelper.INSTANCE.init(getApplication());
                        deviceKeyCommand = new com.soltavex.support.ble.connection.DeviceKeyCommand.Builder()
                                .setAddress(AppState2.bleLockInfo.bleMacAddress)
                                .setKey(bleKey)
                                .setDeviceType(bleDeviceType)
                                .setPairingKey(blePairingKey)
                                .build();
                        deviceKeyCommand.setListener(new com.soltavex.support.ble.connection.ConnectionListener() {
                            @Override
                            public void onTimeout() {
                                LogUtil.sendLogRequest(WXEntryActivity.this, "NativeBLE.closeLockTimeOut", "{\"des\":\"Close lock time out\"}");
                                // The timeout alert "10027" is shown only while
                                // mapSettings.isEnabled() is false.
                                if (!AppState2.mapSettings.isEnabled()) {
                                    webDelegate.showAlertByBlueTooth("10027");
                                    LogUtil.appendLog(10033);
                                    webDelegate.uploadBluetoothLog();
                                }
                            }

                            @Override
                            public void onReady() {
                                deviceKeyCommand.enqueue(com.soltavex.support.ble.manager.BleManager.INSTANCE.getDevice().lock(1))
                                        .listen(new com.soltavex.support.ble.command.ResultListener<Boolean>() {
                                            @Override
                                            public void onSuccess(CommandTask<Boolean> task, com.soltavex.support.ble.command.Response<Boolean> response) {
                                                WXEntryActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // "100" sits where the controller path sends
                                                        // AppState2.appInfo.power.
                                                        webDelegate.callH5Function(new String[]{"forcedEndOfOrder", "1", "100", AppState2.bleLockInfo.lockToken});
                                                        LogUtil.appendLog(10035);
                                                        LogUtil.logDebug("TAG11", "Close Lock Successful");
                                                        webDelegate.uploadBluetoothLog();
                                                        deviceKeyCommand.disconnect();
                                                    }
                                                });

                                            }
                                            @Override
                                            public void onFailure(CommandTask<Boolean> task, Throwable throwable) {
                                                deviceKeyCommand.disconnect();
                                            }
                                        });
                            }

                            @Override
                            public void onServicesDiscovered() {
                            }

                            @Override
                            public void onPaired() {
                            }

                            @Override
                            public void onError(BluetoothDevice device, String message, int code) {
                            }

                            @Override
                            public void onConnected() {

                            }

                            @Override
                            public void onDisconnected() {
                            }
                        });
                        deviceKeyCommand.connect();
                        break;
                    }

                    // Every other lock type uses the controller. checkBluetoothEnabled gets 1009,
                    // the same request code that onActivityResult handles by reconnecting with
                    // isClosingLock true, so the close resumes after Bluetooth is turned on.
                    initBleLockController();
                    if (bleLockController != null && bleLockController.checkBluetoothEnabled(1009)) {

                        bleLockController.isClosingLock = true;
                        // Any non-zero flag skips the beacon check; only 0 keeps it.
                        if (skipBleCheck == 0) {
                            bleLockController.skipBeaconCheck = false;
                        } else {
                            bleLockController.skipBeaconCheck = true;
                        }

                        JSONObject startLog = new JSONObject();
                        startLog.put("des", "Start close lock");
                        LogUtil.sendLogRequest(this, "NativeBLE.startCloseLock", startLog.toString());
                        bleLockController.connectTo(AppState2.bleLockInfo.bleMacAddress);
                        LogUtil.appendLog(10029);

                    }
                    break;
                }
                // Opening flow. Location is checked first, and the page is told to cancel if it
                // fails. The arguments are [lockId, lockType, password] with an optional plate at
                // index 3. The lock is only connected here; the actual unlock is sent later by
                // createOrderComplete.
                case "searchBluetoothDevice": {
                    if (ensureLocationReady()) {
                        webDelegate.cancelOpenLock();
                        return;
                    }

                    AppState2.bleLockInfo.setLockId(jsonArray.getString(0));
                    AppState2.bleLockInfo.lockType = jsonArray.getInt(1);
                    AppState2.bleLockInfo.applyLockType(AppState2.bleLockInfo.lockType);

                    JSONObject lockDetailLog = new JSONObject();
                    lockDetailLog.put("bleMacAddress", AppState2.bleLockInfo.bleMacAddress);
                    LogUtil.sendLogRequest(this, "NativeBLE.parseLockDetailData", lockDetailLog.toString());

                    AppState2.bleLockInfo.password = jsonArray.getString(2);
                    AppState2.bleLockInfo.encryptKey = getString(R.string.lock_encrypt_key);
                    if (jsonArray.length() == 4) {
                        AppState2.userInfo.plateNumber = jsonArray.getString(3);
                    }

                    // Type 15: on onReady the page gets connectBluetoothDeviceComplete with the
                    // MAC address, "100", "1" and the lock token. On timeout the user sees either
                    // the retry dialog (for one app-name match) or an alert whose Retry reconnects
                    // the same connection and whose Cancel tells the page the unlock failed.
                    if (AppState2.bleLockInfo.lockType == 15) {

                        // The start log is built before the connection is set up and sent just
                        // before connect().
                        JSONObject startLog = new JSONObject();
                        startLog.put("des", "Start open lock");

                        if (deviceKeyCommand != null) {
                            deviceKeyCommand.disconnect();
                        }

                        com.soltavex.support.ble.BleHelper.INSTANCE.init(getApplication());
                        deviceKeyCommand = new com.soltavex.support.ble.connection.DeviceKeyCommand.Builder()
                                .setAddress(AppState2.bleLockInfo.bleMacAddress)
                                .setKey(bleKey)
                                .setDeviceType(bleDeviceType)
                                .setPairingKey(blePairingKey)
                                .build();
                        deviceKeyCommand.setListener(new com.soltavex.support.ble.connection.ConnectionListener() {
                            @Override
                            public void onTimeout() {
                                if (AppState2.appInfo.appName.contains("Indigo")) {
                                    showBlueToothRetryDialog(WXEntryActivity.this.getContext());
                                } else {

                                    DialogHelper.showAlert(WXEntryActivity.this.getContext(), WXEntryActivity.this.getContext().getString(R.string.can_not_find_bikes), WXEntryActivity.this.getContext().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (deviceKeyCommand != null)
                                                deviceKeyCommand.disconnect();

                                            deviceKeyCommand.connect();
                                        }
                                    }, WXEntryActivity.this.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (deviceKeyCommand != null)
                                                deviceKeyCommand.disconnect();
                                            webDelegate.callH5Function(new String[]{"unlockChangeToFail"});
                                        }
                                    });

                                }
                                LogUtil.appendLog(10026);
                                webDelegate.uploadBluetoothLog();

                                // The timeout is also logged as a Flurry event and sent to the
                                // server log.
                                com.flurry.android.FlurryAgent.logEvent("flurryScanBikeTimeOut");
                                LogUtil.sendLogRequest(WXEntryActivity.this, "NativeBLE.openLockTimeOut", "{\"des\":\"Open lock time out1\"}");
                            }

                            @Override
                            public void onReady() {
                                LogUtil.appendLog(10003);
                                LogUtil.sendLogRequest(WXEntryActivity.this, "NativeBLE.connecting", "{\"des\":\"Connecting device\"}");
                                webDelegate.callH5Function(new String[]{"connectBluetoothDeviceComplete", AppState2.bleLockInfo.bleMacAddress, "100", "1", AppState2.bleLockInfo.lockToken});
                            }

                            @Override
                            public void onServicesDiscovered() {
                            }

                            @Override
                            public void onPaired() {
                            }

                            @Override
                            public void onError(BluetoothDevice device, String message, int code) {
                            }

                            @Override
                            public void onConnected() {
                            }

                            @Override
                            public void onDisconnected() {

                            }

                        });
                        LogUtil.sendLogRequest(this, "NativeBLE.startOpenLock", startLog.toString());
                        deviceKeyCommand.connect();
                        LogUtil.appendLog(10000);
                        break;
                    }
                    // Other types: the controller connects with isClosingLock false, and its
                    // progress arrives through the lockCallback set in initBleLockController.
                    initBleLockController();
                    bleLockController.isClosingLock = false;

                    JSONObject startLog = new JSONObject();
                    startLog.put("des", "Start open lock");
                    LogUtil.sendLogRequest(this, "NativeBLE.startOpenLock", startLog.toString());
                    bleLockController.connectTo(AppState2.bleLockInfo.bleMacAddress);
                    LogUtil.appendLog(10000);
                    break;
                }
                // Arguments are [Base64 parameters, callback name]. The decoded text goes to
                // WebBridge, and its exceptions are caught here so they cannot end the dispatcher.
                case "setSignature": {

                    String callbackName = jsonArray.getString(1);
                    byte[] paramsData = Base64.decode(jsonArray.getString(0), Base64.DEFAULT);
                    String params = new String(paramsData);

                    try {

                        WebBridge.getInstance(this).dispatchWebMessage(callbackName, params);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                // Booking or cancelling a scooter refreshes the bike list on the map.
                case "bookScooterSuccess":
                    refreshbikelist();
                    break;
                case "cancelBookScooter":
                    refreshbikelist();
                    break;
                case "scanQrCodeClose":
                    // On the UI thread: clears the scanning flag, stops the scanner, shows the map
                    // again and tells the page the camera is gone.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isScanning = false;
                            scanQRCodeView.stopScanning();
                            mapManager.setMapVisibility(rootLayout, View.VISIBLE);
                            webDelegate.notifyCameraRemoved();
                        }
                    });
                    break;
                case "openFlashLight":
                    // Turns the torch on and sets the page's flash button to state 1.
                    scanQRCodeView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    webDelegate.setFlashLightButtonType(1);
                    break;
                case "closeFlashLight":

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Turns the torch off, resets the button to 0 and sets
                            // SensorMonitor.suppressFocus.
                            scanQRCodeView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            webDelegate.setFlashLightButtonType(0);
                            SensorMonitor.suppressFocus = true;
                        }
                    });

                    break;
                case "joinReportPage":
                    // The numbers written to Mode.currentMode steer onActivityResult. For request
                    // 3, mode 6 uploads a normal image, 7 a certification image and 2 an avatar.
                    Mode.currentMode = 6;
                    break;
                case "joinCampusCertificationPage":
                    Mode.currentMode = 7;
                    break;
                case "leaveCertificationPage":
                    Mode.currentMode = 2;
                    break;
                case "leaveReportPage":
                    // Leaving the report page drops the collected picture values and returns to
                    // mode 1.
                    if (pictureUrlMap != null) {
                        pictureUrlMap.clear();
                        pictureUrlMap = null;
                    }
                    Mode.currentMode = 1;
                    break;
                case "getBikeId":
                    // Stores the id only; it is echoed later with scan results.
                    pendingBikeId = jsonArray.getString(0);
                    break;
                case "getUploadImageUrl":
                    // Both upload cases store the id and then request camera and storage
                    // permission. Grants arrive at onGrantedSuccessful, whose 1000 and 1001
                    // branches open the camera or gallery picker.
                    pendingBikeId = jsonArray.getString(0);
                    openImagePicker();
                    break;
                case "getUploadCertificationImageUrl":
                    pendingBikeId = jsonArray.getString(0);
                    openImagePicker();
                    break;
                case "facebooklogin":
                    // Created on first use. Results come back to this activity's onSuccess,
                    // onCancel and onError, and onActivityResult forwards to Facebook only while
                    // its loggedIn flag is set.
                    if (facebookLoginManager == null) {
                        facebookLoginManager = new FacebookLogin(this);
                    }
                    facebookLoginManager.login(this);
                    break;
                case "googlelogin":
                    // Results come back through onGoogleLoginSuccess and onGoogleLoginFailed;
                    // onActivityResult forwards every result to this manager once it exists.
                    if (googleLoginManager == null) {
                        googleLoginManager = GoogleLogin.getInstance(this);
                    }
                    googleLoginManager.signIn(this);
                    break;
                case "setOrderId": {
                    // The order id is kept both in memory and in the user-info preferences under
                    // "orderId". indexready, onRestart, submitIssueImages and userdatacallback
                    // read it back, and commit() writes synchronously.
                    String orderId = jsonArray.getString(0);
                    AppState2.userInfo.orderId = orderId;

                    SharedPreferences userOrderIdPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
                    SharedPreferences.Editor editor = userOrderIdPreferences.edit();
                    editor.putString("orderId", orderId);
                    editor.commit();
                    break;
                }
                case "setOrderStatus": {

                    // While isEnabled() is true, the lock controller is reset and disconnected,
                    // the bike list is refreshed and LocationService is stopped. Otherwise map
                    // locating starts, the map's own location updates stop and LocationService is
                    // started.
                    AppState2.mapSettings.state = jsonArray.getInt(0);
                    Intent startLocationServiceIntent = new Intent(this, LocationService.class);

                    if(AppState2.mapSettings.isEnabled()){
                        if (bleLockController != null) {
                            bleLockController.resetState();
                            bleLockController.disconnect();
                        }
                        refreshbikelist();
                        stopService(startLocationServiceIntent);
                        break;
                    }
                    mapManager.startLocating();
                    mapManager.stopLocationUpdates();
                    startLocationService(startLocationServiceIntent);

                    break;
                }
                case "AppExit":
                    // Ends the process immediately, without the normal activity teardown.
                    System.exit(0);
                    break;
                case "clickReportButton": {
                    // The Zendesk session is started before the help center opens, with categories
                    // expanded.
                    ZendeskSession.startSession(this);

                    HelpCenterActivity.builder()
                            .withCategoriesCollapsed(false)
                            .show(this);

                    break;
                }
                case "clickLiveChatButton": {

                    // Live chat opens with the pre-chat form, agent availability and the offline
                    // form enabled. Visitor details come from AppState2.userInfo. Five seconds
                    // after opening, a JSON summary with user id, order id, plate, app version,
                    // device model and nickname is sent as a chat message, and the one-shot Timer
                    // then cancels itself.
                    AnswerBotEngine answerBotEngine = AnswerBotEngine.engine();
                    ChatEngine engine = ChatEngine.engine();
                    ChatConfiguration chatConfiguration = ChatConfiguration.builder()
                            .withPreChatFormEnabled(true)
                            .withAgentAvailabilityEnabled(true)
                            .withOfflineFormEnabled(true)
                            .build();

                    ProfileProvider profileProvider = Chat.INSTANCE.providers().profileProvider();
                    final ChatProvider chatProvider = Chat.INSTANCE.providers().chatProvider();

                    VisitorInfo visitorInfo = VisitorInfo.builder()
                            .withName(AppState2.userInfo.getNickName())
                            .withEmail(AppState2.userInfo.email)
                            .withPhoneNumber(AppState2.userInfo.email)
                            .build();

                    profileProvider.setVisitorInfo(visitorInfo, null);
                    chatProvider.setDepartment("Department name", null);

                    final JSONObject userInfoVisitorPathJson = new JSONObject();
                    userInfoVisitorPathJson.put("userId",AppState2.userInfo.userId);
                    userInfoVisitorPathJson.put("orderId",AppState2.userInfo.orderId);
                    userInfoVisitorPathJson.put("plate",AppState2.userInfo.plateNumber);
                    userInfoVisitorPathJson.put("appVersion",AppState2.mapSettings.appVersion);
                    userInfoVisitorPathJson.put("deviceDetail",AppState2.mapSettings.deviceModel);
                    userInfoVisitorPathJson.put("nickName",AppState2.userInfo.getNickName());

                    final Timer chatTimer = new Timer();
                    chatTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The Timer thread sends the message and then cancels its own Timer,
                            // so the task runs once.
                            chatProvider.sendMessage(userInfoVisitorPathJson.toString());
                            chatTimer.cancel();
                        }
                    }, 5000);

                    List<zendesk.configurations.Configuration> configurations = new ArrayList<>();
                    configurations.add(chatConfiguration);
                    MessagingActivity.builder()
                            .withEngines(answerBotEngine, engine)
                            .withBotLabelString("Chat Bot")
                            .show(getContext(), configurations);

                    break;
                }
                case "createOrderComplete": {
                    // Type 15: queues an unlock on the deviceKeyCommand left by
                    // searchBluetoothDevice, passing the current Unix time in seconds. Success
                    // sends openBluetoothDevice to the page, logs the event and refreshes the bike
                    // list. Failure calls unlockRope.
                    if (AppState2.bleLockInfo.lockType == 15) {
                        deviceKeyCommand.enqueue(com.soltavex.support.ble.manager.BleManager.INSTANCE.getDevice()
                                .unlock(1, 0L, System.currentTimeMillis() / 1000L, 0))
                                .listen(new com.soltavex.support.ble.command.ResultListener<Boolean>() {
                                    @Override
                                    public void onSuccess(CommandTask<Boolean> task, com.soltavex.support.ble.command.Response<Boolean> response) {
                                        webDelegate.callH5Function(new String[]{"openBluetoothDevice", AppState2.bleLockInfo.bleMacAddress, "100"});
                                        LogUtil.appendLog(10031);
                                        webDelegate.uploadBluetoothLog();

                                        ArrayMap flurryData = new ArrayMap<>();
                                        flurryData.put("flurryBluetoothOpenLockSuccess", "true");
                                        EventLogger.logEvent("openLock", flurryData);

                                        refreshbikelist();

                                        LogUtil.logDebug("TAG11", "Open Lock Successful");

                                    }

                                    @Override
                                    public void onFailure(CommandTask<Boolean> task, Throwable throwable) {
                                        webDelegate.unlockRope();
                                    }
                                });

                        break;
                    }

                    // Controller path, with arguments [orderId, skipFlag]. The order id is
                    // left-padded with zeros to 26 characters to form keyHex; "12345" becomes 21
                    // zeros followed by 12345, and longer ids stay as they are. A JSON null skip
                    // flag reads as the string "null" and is treated as 0. With no controller,
                    // nothing is sent.
                    if(bleLockController!=null){
                        String skipBleCheckStr = jsonArray.getString(1);
                        String orderId = jsonArray.getString(0);
                        AppState2.userInfo.orderId = orderId;
                        StringBuffer orderIdHex = new StringBuffer();
                        orderIdHex.append(orderId);
                        while (orderIdHex.length() < 26) {
                            orderIdHex.insert(0, "0");
                        }
                        AppState2.bleLockInfo.keyHex = orderIdHex.toString();
                        LogUtil.sendLogRequest(this, "NativeBLE.createOrderSuccessful", "{\"orderId\":\"" + orderId + "\"}");

                        if (skipBleCheckStr.equals("null")) {
                            bleLockController.sendOpenLock(0);

                        } else {

                            int skipBleCheck = Integer.parseInt(skipBleCheckStr);
                            bleLockController.sendOpenLock(skipBleCheck);

                        }
                        LogUtil.appendLog(10030);
                        // Map locating stops once the open command has been sent.
                        mapManager.stopLocating();
                    }
                    break;
                }
                case "setAkAndUkToNative": {
                    // The two values are stored as Base64 of {"ak":..,"uk":..} without line
                    // breaks. They are applied now and restored from the preference by the next
                    // indexready.
                    JSONObject akAndUkJsonObject = new JSONObject();
                    akAndUkJsonObject.put("ak",jsonArray.getString(0));
                    akAndUkJsonObject.put("uk", jsonArray.getString(1));

                    String encodedString = Base64.encodeToString(akAndUkJsonObject.toString().getBytes(), Base64.NO_WRAP);

                    PreferenceUtils.putPreference(this, "zendeskJwtIdentity", encodedString);

                    ZendeskSession.setJwtIdentity(encodedString);
                    break;
                }
                case "shareInvitingCodePage": {

                    // Index 1 holds the code text and index 2 a Base64 JSON object with title and
                    // text; index 0 is not read. The shared text is title, code and text on three
                    // lines.
                    String ikContent = jsonArray.getString(1);
                    byte[] shareData = Base64.decode(jsonArray.getString(2), Base64.DEFAULT);
                    JSONObject jsonObject = new JSONObject(new String(shareData));
                    String title = jsonObject.getString("title");
                    String text = jsonObject.getString("text");

                    String shareMsg = title + "\n" + ikContent + "\n" +text;

                    shareText(shareMsg);

                    break;
                }
                case "shareToSNS": {

                    // Joins every argument with newlines; ["a","b"] shares "a\nb", and an empty
                    // array shares an empty string.
                    String shareMsg = "";
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        if (i==0) {
                            shareMsg += jsonArray.get(i);
                        } else {
                            shareMsg += "\n";
                            shareMsg += jsonArray.get(i);
                        }

                    }

                    shareText(shareMsg);

                    break;
                }
                case "needcheckbluetoothbeforescan":
                    // The controller is created before the location check. Bluetooth is then
                    // checked with request code 1006, and only when it is already on does the page
                    // start scanning.
                    initBleLockController();
                    if (ensureLocationReady()) return;
                    if (bleLockController != null && bleLockController.checkBluetoothEnabled(1006)) {
                        webDelegate.beginScanAfterBluetoothCheck();
                    }
                    break;
                case "reconnectBlueTooth":
                    // Reconnects for closing only while isEnabled() is false.
                    if(!AppState2.mapSettings.isEnabled()){
                        bleLockController.isClosingLock = true;
                        bleLockController.connectTo(AppState2.bleLockInfo.bleMacAddress);
                    }
                    break;
                case "getSearchHistory": {

                    // A history that is not loaded yet gets no answer at all, not an empty list.
                    if (searchHistory == null)
                        return;

                    JSONObject searchHistoryJson = new JSONObject();
                    searchHistoryJson.put("words", searchHistory);

                    // Sent as Base64 of {"words":[...]}; DEFAULT encoding may contain line breaks.
                    webDelegate.setSearchHistory(Base64.encodeToString(searchHistoryJson.toString().getBytes(), Base64.DEFAULT));
                    break;
                }
                case "addSearchHistory": {

                    // Adds one decoded keyword. A keyword already present ends the call without
                    // moving it. At five entries the oldest is dropped first: [a,b,c,d,e] plus f
                    // gives [b,c,d,e,f]. The list is then saved to preferences.
                    if (jsonArray.length() <= 0)
                        break;

                    String keyword = new String(Base64.decode(jsonArray.getString(0), Base64.DEFAULT));

                    if (searchHistory != null) {
                        for (int i = 0; i < searchHistory.length(); i++) {

                            if (searchHistory.getString(i).equals(keyword))
                                return;
                        }

                    } else {
                        // Not loaded (yet): the keyword starts the history.
                        searchHistory = new JSONArray();
                    }

                    if (searchHistory.length() >= 5) {

                        // JSONArray.remove exists only from API 19 (KITKAT); older versions
                        // rebuild the array without its first element.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            searchHistory.remove(0);
                        } else {

                            JSONArray oldHistory = searchHistory;
                            searchHistory = new JSONArray();

                            for (int i = 1; i < oldHistory.length(); i++) {
                                searchHistory.put(oldHistory.get(i));
                            }

                        }

                    }

                    searchHistory.put(keyword);

                    SharedPreferences userSearchHistoryPreferences = getSharedPreferences(getString(R.string.key_user_search_history), MODE_PRIVATE);
                    SharedPreferences.Editor editor = userSearchHistoryPreferences.edit();
                    editor.putString(getString(R.string.key_word_user_search_history), searchHistory.toString());
                    editor.commit();

                    break;
                }
                case "clearSearchHistory": {

                    // Clears the whole search-history preference file, not just its one key.
                    searchHistory = new JSONArray();
                    SharedPreferences userSearchHistoryPreferences = getSharedPreferences(getString(R.string.key_user_search_history), MODE_PRIVATE);
                    userSearchHistoryPreferences.edit().clear().commit();
                    break;
                }
                case "reportBikeIssueSubmit":
                case "ReportIssueByTypeSubmit":
                    // Any failure while building the issue report shows an upload-failed toast and
                    // hides the loading bar set inside submitIssueImages.
                    try {
                        submitIssueImages(jsonArray);
                    } catch (Exception ex) {
                        ToastUtil.showToast(this, getString(R.string.upload_failed));
                        webDelegate.setLoadingBarType("0");
                        ex.printStackTrace();
                    }
                    break;
                // These names are accepted and ignored, so they don't reach WebBridge's handler.
                case "twitterlogin":
                case "pickerClosed":
                case "submitIssueContent":
                    break;
                case "clickEndOrderButton":
                    if (bleLockController != null)  {
                        // Marks the beacon as ready before running the beacon timeout check.
                        bleLockController.isBeaconReady = true;
                        bleLockController.checkBeaconTimeout();
                    }
                    break;
                case "IntoReportPagePlus":
                    // Shows the bikes on the map for the report page.
                    mapManager.showBikes();
                    break;
                case "sendEmailPact": {
                    String base64String = jsonArray.getString(0);
                    // The argument is Base64 text that is handed to the email composer.
                    String pactUrl = new String(Base64.decode(base64String, Base64.DEFAULT));
                    ActivityUtil.sendEmail(this, pactUrl);
                    break;
                }
                case "uploadOver":
                    // Tells the map that the page has finished loading its view.
                    if (mapManager != null)
                        mapManager.onViewReady();
                    break;
                case "cancelForceEndTrip":
                    // Cancels a forced end on the controller and hides the loading bar; without a
                    // controller nothing happens.
                    if(bleLockController!=null){
                        bleLockController.cancelForceEnd();
                        webDelegate.setLoadingBarType("0");
                    }
                    break;
                case "setResource": {

                    // Arguments are [key, value, mode] with an optional callback name (default
                    // "0"). A new key is always written and reported as "1". For an existing key,
                    // mode "1" overwrites and reports "1", and any other mode leaves it unchanged
                    // and reports "0".
                    String preferenceKey = jsonArray.getString(0);
                    String value = jsonArray.getString(1);
                    String callbackTypeValue = jsonArray.getString(2);
                    String callbackFunction = "0";
                    if (jsonArray.length() == 4) {
                        callbackFunction = jsonArray.getString(3);
                    }
                    LogUtil.logDebug("dadef",preferenceKey + "==" + value + "==" + callbackFunction);

                    if (PreferenceUtils.hasPreference(this, preferenceKey)) {

                        if (callbackTypeValue.equals("1")) {

                            PreferenceUtils.putPreference(this, preferenceKey, value);

                            webDelegate.setResourceCallback(preferenceKey, "1", callbackFunction);

                        } else {

                            webDelegate.setResourceCallback(preferenceKey, "0", callbackFunction);

                        }

                    } else {
                        PreferenceUtils.putPreference(this, preferenceKey, value);
                        webDelegate.setResourceCallback(preferenceKey, "1", callbackFunction);
                    }

                    break;
                }
                case "getResource": {
                    // Returns the stored value or "" when the key is absent, along with the
                    // optional callback name (default "0").
                    String getResPrefKey = jsonArray.getString(0);
                    String getCallbackFunction = "0";
                    if (jsonArray.length() == 2) {
                        getCallbackFunction = jsonArray.getString(1);
                    }
                    LogUtil.logDebug("dadef",getResPrefKey + "==" + getCallbackFunction);

                    String getFunctionResult = (String) PreferenceUtils.getPreference(WXEntryActivity.this, getResPrefKey, "");

                    webDelegate.getResourceCallback(getResPrefKey, getFunctionResult, getCallbackFunction);

                    break;
                }
                case "deleteResource": {
                    // Reports "1" when the key existed and was removed and "0" when it was absent,
                    // so the page can tell the two apart.
                    String deleteResPrefKey = jsonArray.getString(0);
                    String deleteCallbackFunction = "0";
                    if (jsonArray.length() == 2) {
                        deleteCallbackFunction = jsonArray.getString(1);
                    }
                    LogUtil.logDebug("dadef",deleteResPrefKey + "==" + deleteCallbackFunction);

                    if (PreferenceUtils.hasPreference(this, deleteResPrefKey)) {

                        PreferenceUtils.removePreference(this, deleteResPrefKey);

                        webDelegate.deleteResourceCallback(deleteResPrefKey, "1", deleteCallbackFunction);

                    } else {
                        webDelegate.deleteResourceCallback(deleteResPrefKey, "0", deleteCallbackFunction);
                    }

                    break;
                }
                case "scanLicensePhoto":
                case "scanLicensePhotoV3":
                case "scanPhotoJourney":

                    // All three photo-scan names call applyCallback on the preview when one
                    // exists.
                    if (cameraPreview != null) {
                        cameraPreview.applyCallback();
                    }

                    break;
                // V2 flash control acts only when a camera preview exists; closing also sets
                // SensorMonitor.suppressFocus.
                case "openFlashLightV2":

                    if (cameraPreview != null) {

                        cameraPreview.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        webDelegate.setFlashLightButtonTypeV2(1);

                    }
                    break;
                case "closeFlashLightV2":

                    if (cameraPreview != null) {
                        cameraPreview.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        webDelegate.setFlashLightButtonTypeV2(0);
                        SensorMonitor.suppressFocus = true;
                    }

                    break;
                case "recallLicensePreview":
                case "recallLicensePreviewV3":
                case "recallPreviewJourney":
                    // All three recall names resume the preview of the pending photo and refocus.
                    cancelPicture();
                    break;
                case "scanLicenseRearPhoto":
                case "scanLicenseRearPhotoV3":
                    // Switches the preview's camera through pauseCamera and resets the V3 flash
                    // button.
                    pauseCamera();
                    webDelegate.setFlashLightButtonTypeV3(0);
                    break;
                case "scanSwitchJourney":

                    // Same camera switch for the journey flow, resetting the journey flash button.
                    pauseCamera();
                    webDelegate.setFlashLightButtonTypeJourney(0);

                    break;
                case "scanCloseJourney":
                    LogUtil.logDebug("dwfregtet", "SCAN_CLOSE_JOURNEY");
                    // Detaches the preview, shows the map and tells the page the journey camera is
                    // gone.
                    removeCameraPreview();
                    webDelegate.notifyCameraRemovedJourney();
                    break;
                case "confirmIdentity":
                case "confirmIdentityV3":
                    // Resumes the Session singleton on the UI thread when one exists.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Session.getInstance() != null){
                                Session.getInstance().resume();
                            }
                        }
                    });
                    break;
                case "scanLicenseSuccess":
                case "scanSuccessJourney":
                    takePictureSuccessful();
                    break;
                case "uploadPictureConfirm":
                    if (cameraPreview != null) {
                        // The bitmap of the preview's first photo task is released before the
                        // end-of-trip picture upload starts.
                        BasePhotoTask basePhotoTask = cameraPreview.getCallback(0);
                        if (basePhotoTask != null) {
                            basePhotoTask.recycleBitmap();
                        }
                    }
                    LogUtil.sendLogRequest(this, "NativeBLE.uploadEndTripPicture", "{\"des\":\"uploadPictureConfirm\"}");
                    webDelegate.uploadEndTripPicture();
                    break;
                case "scanQrCodeCloseV2":
                    // Detaches the preview and tells the page through the V2 notification.
                    removeCameraPreview();
                    webDelegate.notifyCameraRemovedV2();
                    break;
                case "scanLicenseReady":
                    // Hides the map, records which picture is being taken and asks for camera
                    // permission. Grants come back through onGrantedSuccessful, where 1009 and
                    // 1010 build the license camera.
                    LogUtil.logDebug("dwfewfe", jsonArray.getString(0));
                    mapManager.setMapVisibility(rootLayout, View.INVISIBLE);
                    PermissionUtils2.requestCameraWithFlag(this, false);
                    DrivingLicenseStore.latestWhichPic = jsonArray.getInt(0);
                    break;
                case "scanLicenseReadyV3":
                    mapManager.setMapVisibility(rootLayout, View.INVISIBLE);
                    PermissionUtils2.requestCameraWithFlag(this, true);
                    break;
                case "scanJourneyReady":
                    // Clearing isMotorTrip makes the 1011 branch of onGrantedSuccessful send the
                    // journey notification, not the motor one.
                    PictureCallbackHandler.isMotorTrip = false;
                    mapManager.setMapVisibility(rootLayout, View.INVISIBLE);
                    PermissionUtils2.requestCamera(this);
                    break;
                case "openFlashLightV3":

                    // V3 and journey flash controls differ only in which page button they reset.
                    if (cameraPreview != null) {

                        cameraPreview.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        webDelegate.setFlashLightButtonTypeV3(1);

                    }
                    break;
                case "openFlashLightJourney":

                    if (cameraPreview != null) {

                        cameraPreview.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        webDelegate.setFlashLightButtonTypeJourney(1);

                    }

                    break;
                case "closeFlashLightV3":

                    if (cameraPreview != null) {

                        cameraPreview.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        webDelegate.setFlashLightButtonTypeV3(0);
                        SensorMonitor.suppressFocus = true;

                    }

                    break;
                case "closeFlashLightJourney":

                    if (cameraPreview != null) {

                        cameraPreview.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        webDelegate.setFlashLightButtonTypeJourney(0);
                        SensorMonitor.suppressFocus = true;

                    }

                    break;
                case "scanQrCodeCloseV3":
                    LogUtil.logDebug("dwfregtet", "SCAN_QRCODE_CLOSE_V3");
                    // Detaches the preview and tells the page through the V3 notification.
                    removeCameraPreview();
                    LogUtil.logDebug("dwfregtet", "removeCameraFromDriving");
                    webDelegate.notifyCameraRemovedV3();
                    break;
                case "scanLicenseSuccessV3":
                    LogUtil.logDebug("dewfefwf","SCAN_LICENSE_SUCCESS_V3");
                    // Uploads the shared photo task's picture when one exists.
                    if (DialogConfig.photoTask != null) {
                        DialogConfig.photoTask.uploadPicture();
                        LogUtil.logDebug("dewfefwf","sTakePictureCallback");
                    }
                    break;
                case "scanLicenseTypeV3": {
                    LogUtil.logDebug("dewfefwf", "" + jsonArray.getInt(0));
                    // The type is stored as the latest picture. Type 6 switches to the front
                    // camera, resets the flash and tells the page the camera was added again. Type
                    // 7 prepares the photo task and uploads at once. Other values are only stored.
                    int licenseType = jsonArray.getInt(0);
                    DrivingLicenseStore.latestWhichPic = licenseType;
                    if (licenseType == 6){
                        if (CameraManager.getInstance()!=null){
                            CameraManager.getInstance().switchToFrontCamera();
                            webDelegate.setFlashLightButtonTypeV3(0);
                            webDelegate.notifyCameraAddedV3();
                        }
                        break;
                    }
                    if (licenseType == 7){
                        DialogConfig.photoTask.initPlaceholder();
                        DialogConfig.photoTask.uploadPicture();
                    }
                    break;
                }
                case "cardOrPassportType": {

                    // Decoded JSON. identity_type is optional, while phone_number, address,
                    // zip_code and city are required; a missing one ends the call after the
                    // earlier fields were already written.
                    JSONObject addressJson = new JSONObject(new String(Base64.decode(jsonArray.getString(0), Base64.DEFAULT)));

                    if (DrivingLicenseStore.getInstance() != null) {

                        if (addressJson.has("identity_type")) {
                            DrivingLicenseStore.getInstance().identityType = addressJson.getString("identity_type");
                        }
                        DrivingLicenseStore.getInstance().phoneNumber = addressJson.getString("phone_number");
                        DrivingLicenseStore.getInstance().address = addressJson.getString("address");
                        DrivingLicenseStore.getInstance().zipCode = addressJson.getString("zip_code");
                        DrivingLicenseStore.getInstance().city = addressJson.getString("city");

                    }

                    LogUtil.logDebug("dewfefwf2222", new String(Base64.decode(jsonArray.getString(0), Base64.DEFAULT)));

                    break;
                }
                case "getGpsLocation": {

                    String gpsCallbackFunction = jsonArray.getString(0);
                    // Without a known location the page receives "0", "0" through the same
                    // callback.
                    if (mapManager.currentLocation != null) {
                        webDelegate.getGpsLocationCallback(String.valueOf(mapManager.currentLocation.lat), String.valueOf(mapManager.currentLocation.lng),gpsCallbackFunction);
                        break;
                    }
                    webDelegate.getGpsLocationCallback("0", "0",gpsCallbackFunction);

                    break;
                }
                case "reUploadImage":

                    // Logs the retry and uploads the driving-license picture again.
                    LogUtil.sendLogRequest(this, "NativeUploadDriving.uploadDrivingPicture", "{\"des\":\"reUploadImage\"}");
                    webDelegate.uploadDrivingPicture();
                    break;
                case "needchecklocationbeforescan":
                    // Shows the scan page only when location is ready; otherwise the permission
                    // dialog appears.
                    if (ensureLocationReady()) return;
                    webDelegate.beginShowScanPage();
                    break;
                case "recallUploadImage":
                    // Cleans up and pauses the session, resets the license store, and deletes the
                    // saved jpg files under ShareImage on a background thread.
                    if (Session.getInstance() != null) {
                        Session.getInstance().cleanup();
                        Session.getInstance().pause();
                    }
                    if (DrivingLicenseStore.getInstance() != null) {
                        DrivingLicenseStore.getInstance().reset();
                    }
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            BitmapSaver.deleteFiles("/data/data/" + WXEntryActivity.this.getPackageName() + "/ShareImage/", "jpg", null);
                        }
                    });

                    break;
                default:
                    // Any name not listed above goes to WebBridge together with the decoded
                    // arguments.
                    WebBridge.getInstance(this).handleNativeAction(methodName, jsonArray);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Uploads the shared photo task's picture; does nothing when no task exists.
     */
    public void takePictureSuccessful() {
        if (DialogConfig.photoTask != null) {
            DialogConfig.photoTask.uploadPicture();
        }
    }

    /**
     * Calls switchCamera on the preview, if any.
     */
    private void pauseCamera() {
        if (cameraPreview!=null) {
            cameraPreview.switchCamera();
        }
    }

    /**
     * Resumes the pending photo task's preview and refocuses; needs an existing preview.
     */
    public void cancelPicture() {
        if (cameraPreview!=null) {
            if (DialogConfig.photoTask != null) {
                DialogConfig.photoTask.resumePreview();
            }
            cameraPreview.triggerFocus();
        }
    }

    /**
     * Builds or reattaches the preview in mode 1 and tells the page through the V2 notification.
     */
    private void initCameraWithLicense() {

        createCameraPreview();
        cameraPreview.mode = 1;
        webDelegate.notifyCameraAddedV2();

    }

    /**
     * Same as initCameraWithLicense but sends the V3 notification.
     */
    public void initCameraWithLicenseV3() {

        createCameraPreview();
        cameraPreview.mode = 1;
        webDelegate.notifyCameraAddedV3();

    }

    /**
     * Builds the preview once, at the web view's child index, then adds it as a lifecycle
     * observer, attaches it and focuses. Adding the same observer again is ignored by the androidx
     * lifecycle registry, so repeated calls are harmless there. Callers run this on the UI thread.
     */
    public void createCameraPreview() {

        if (this.cameraPreview == null) {

            this.cameraPreview = new CameraPreview(this, this.rootLayout, this.rootLayout.indexOfChild(webView));

        }
        getLifecycle().addObserver(cameraPreview);
        cameraPreview.attachPreview();
        cameraPreview.triggerFocus();
    }

    /**
     * Posts preview setup with mode 0 to the UI thread; the caller sends the journey or motor
     * notification itself.
     */
    public void initCameraWithEndOrder() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                createCameraPreview();
                cameraPreview.mode = 0;

            }
        });


    }

    /**
     * On the UI thread, detaches the preview and stops its lifecycle observation; the map is made
     * visible even when no preview was ever built.
     */
    public void removeCameraPreview() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameraPreview != null) {
                    LogUtil.logDebug("dwfregtet", "removeCameraPreview");
                    cameraPreview.detachPreview();
                    getLifecycle().removeObserver(cameraPreview);
                }

                mapManager.setMapVisibility(rootLayout, View.VISIBLE);
            }
        });

    }

    /**
     * Returns true, after showing the permission dialog, when the map isn't ready, location is
     * flagged unavailable, there is no location, or it is exactly 0,0. Example: lat 0.0 and lng
     * 0.0 count as no fix. A null mapManager returns false.
     */
    private boolean ensureLocationReady() {
        if (mapManager != null && (!mapManager.isMapReady() || mapManager.locationUnavailable || mapManager.currentLocation == null
                || mapManager.currentLocation != null && mapManager.currentLocation.lng == 0.0 && mapManager.currentLocation.lat == 0.0)) {
            showPermissionDialog();
            return true;
        }
        return false;
    }

    /**
     * The decoded JSON must have "urlList" and "type". Each urlList entry is a key into
     * pictureUrlMap, and a missing key adds null. The order id comes from preferences, the
     * location may be null, the other fields are copied only when present, and the result is sent
     * as a Zendesk ticket.
     */
    private void submitIssueImages(JSONArray jsonArray) throws JSONException {
        String urlList = new String(Base64.decode(jsonArray.getString(0), Base64.DEFAULT));
        JSONObject dataStr = new JSONObject(urlList);
        JSONArray picUrlListJson = dataStr.getJSONArray("urlList");
        // Shows the loading bar; the submit result or the caller's catch block hides it.
        webDelegate.setLoadingBarType("1");
        ArrayList<String> picUrlList = new ArrayList<String>();
        if (pictureUrlMap == null) {
            pictureUrlMap = new ArrayMap<>();
        }
        int urlCount = picUrlListJson.length();
        for (int i = 0; i < urlCount; i++) {
            picUrlList.add(pictureUrlMap.get(picUrlListJson.getString(i)));
        }

        GeoPoint currentLocation = null;

        if (mapManager != null && mapManager.currentLocation != null) {
            currentLocation = mapManager.currentLocation;
        }
        SharedPreferences userPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
        String orderId = userPreferences.getString("orderId", "");

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.orderId = orderId;

        if (dataStr.has("qrCode")) {
            orderInfo.qrCode = dataStr.getString("qrCode");
        }
        if (dataStr.has("regionName")) {
            orderInfo.regionName = dataStr.getString("regionName");
        }
        if (dataStr.has("plateNo")) {
            orderInfo.plateNo = dataStr.getString("plateNo");
        }
        if (dataStr.has("remark")) {
            orderInfo.remark = dataStr.getString("remark");
        }
        orderInfo.pictureUrls = picUrlList;
        orderInfo.location = currentLocation;
        orderInfo.type = dataStr.getString("type");
        if (dataStr.has("errorList")) {
            orderInfo.errorList = dataStr.getJSONArray("errorList");
        }
        if (dataStr.has("errorListNumber")) {
            orderInfo.errorListNumber = dataStr.getJSONArray("errorListNumber");
        }
        if (dataStr.has("firstName")) {
            orderInfo.firstName = dataStr.getString("firstName");
        }
        if (dataStr.has("lastName")) {
            orderInfo.lastName = dataStr.getString("lastName");
        }
        apiClient.submitZendeskTicket(this, orderInfo);
    }



    /**
     * Acts only for userId 0: stored user data is cleared and the page gets user info with an
     * empty order id.
     */
    private void reportUserInfo() {

        if (AppState2.userInfo.userId == 0) {

            try {

                clearUserData();

            } catch (Exception e) {
                e.printStackTrace();
            }

            webDelegate.initUserInfo(
                    AppState2.userInfo.userToken,
                    AppState2.userInfo.getNickName(),
                    AppState2.mapSettings.sk,
                    AppState2.mapSettings.appVersion,
                    AppState2.mapSettings.deviceModel,
                    LoginConfig.loginType,
                    LanguageUtil.getLanguage(this),
                    "",
                    String.valueOf(AppState2.userInfo.checkBoxState),
                    this.getResources().getString(com.zendesk.sdk.R.string.app_name) + " " +
                            AppState2.mapSettings.appVersion,
                    String.valueOf(AppState2.userInfo.userId),
                    AppState2.userInfo.email,
                    AppState2.userInfo.chosenArea
            );
        }

    }

    /**
     * The camera and storage grant comes back through onGrantedSuccessful.
     */
    private void openImagePicker() {

        PermissionUtils2.requestCameraAndStorage(this,false);
    }

    /**
     * Opens the system chooser for plain text with an empty title.
     */
    private void shareText(String text) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, ""));

    }

    /**
     * Builds the controller only once. Beacon status and RSSI settings are requested for it, and
     * its protocol results are turned into page calls by lockCallback.
     */
    public void initBleLockController() {

        if (bleLockController == null) {

            bleLockController = new BleLockController(this);
            apiClient.checkBeaconStatus(bleLockController);
            apiClient.fetchRssiConfig(bleLockController);

            bleLockController.lockCallback = new IntPairListener() {

                @Override
                public void onPair(int protocolId, int errCode) {

                    LogUtil.logDebug("order111",protocolId + "==protocolId+code==" + errCode);
                    // The protocol id picks the page call. 108 and 65278 report the connection
                    // result, 1282 reports an open, and 1298 a forced end. 65021 shows a Bluetooth
                    // alert, 65535 reports an unlock failure, and 2 reports a stuck unlock. 0 and
                    // 1 are explained on their own case.
                    switch (protocolId) {

                        case 108:
                            // Reports the connection with the address, battery power, error code
                            // and lock token.
                            webDelegate.callH5Function(new String[]{ "connectBluetoothDeviceComplete", bleLockController.deviceAddress, String.valueOf(AppState2.appInfo.power), String.valueOf(errCode),AppState2.bleLockInfo.lockToken});
                            break;
                        // Successful open: the page is notified, the event is logged and uploaded,
                        // and the bike list is refreshed.
                        case 1282: {
                            webDelegate.callH5Function(new String[]{ "openBluetoothDevice", bleLockController.deviceAddress, String.valueOf(AppState2.appInfo.power)});
                            LogUtil.appendLog(10031);
                            webDelegate.uploadBluetoothLog();

                            ArrayMap flurryData = new ArrayMap<>();
                            flurryData.put("flurryBluetoothOpenLockSuccess", "true");
                            EventLogger.logEvent("openLock", flurryData);

                            refreshbikelist();

                            LogUtil.logDebug("TAG11", "Open Lock Successful");
                            LogUtil.logDebug("dwefregtg4tt", protocolId + "===" + errCode);
                            break;
                        }
                        case 1298:
                            webDelegate.callH5Function(new String[]{ "forcedEndOfOrder", "1", String.valueOf(AppState2.appInfo.power), AppState2.bleLockInfo.lockToken});
                            break;
                        case 65021:
                            if (!AppState2.mapSettings.isEnabled()) {
                                webDelegate.showAlertByBlueTooth(String.valueOf(errCode));
                                LogUtil.appendLog(10033);
                                webDelegate.uploadBluetoothLog();
                            }
                            break;
                        case 65278:
                            // Same page call as 108, but the protocol id takes the place of the
                            // error code.
                            webDelegate.callH5Function(new String[]{ "connectBluetoothDeviceComplete", bleLockController.deviceAddress, String.valueOf(AppState2.appInfo.power), String.valueOf(protocolId),AppState2.bleLockInfo.lockToken});
                            break;
                        case 65535:
                            LogUtil.appendLog(10000);
                            LogUtil.appendLog(10032);
                            webDelegate.uploadBluetoothLog();
                            webDelegate.callH5Function(new String[]{"unlockChangeToFail"});
                            break;
                        case 0:
                        // With errCode 1, the page gets forcedEndOfOrder with the protocol id as
                        // its first field, and the log text depends on whether the id is 0 or 1.
                        // With any other errCode, it gets a connection report with the protocol id
                        // as the code.
                        case 1:
                            if (errCode == 1) {
                                webDelegate.callH5Function(new String[]{ "forcedEndOfOrder", String.valueOf(protocolId), String.valueOf(AppState2.appInfo.power), AppState2.bleLockInfo.lockToken});

                                if (protocolId == 0) {
                                    com.flurry.android.FlurryAgent.logEvent("flurryUserEndOrderBeforeLockTheLocker");
                                    LogUtil.appendLog(10034);
                                    LogUtil.logDebug("TAG11", "User Forget Close Lock");
                                    LogUtil.putExtra("errorMessage", "Closing lock but the lock status is opened,Close lock failed");

                                } else {
                                    LogUtil.appendLog(10035);
                                    LogUtil.logDebug("TAG11", "Close Lock Successful");
                                }
                                webDelegate.uploadBluetoothLog();
                                break;
                            }
                            webDelegate.callH5Function(new String[]{ "connectBluetoothDeviceComplete", bleLockController.deviceAddress, String.valueOf(AppState2.appInfo.power), String.valueOf(protocolId),AppState2.bleLockInfo.lockToken});
                            if (protocolId == 0) {
                                LogUtil.putExtra("errorMessage", "Opening lock but the lock device status has opened,Open lock failed");
                            }
                            break;
                        case 2:
                            webDelegate.unlockStuck(2);
                            break;
                        default:
                            break;

                    }

                }

            };

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        shareActionProvider = (ShareActionProvider) item.getActionProvider();
        return true;
    }

    /**
     * Called from the camera-permission grant (1005): marks scanning, starts the scanner and tells
     * the page the camera is shown.
     */
    private void startScanning() {
        isScanning = true;
        scanQRCodeView.startScanning();
        webDelegate.notifyCameraAdded();
    }

    /**
     * fromType is parsed with Integer.valueOf; a non-numeric value throws out of the bridge call.
     */
    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void userrecharge(String money, String fromType) {
        webDelegate.recharge(money, Integer.valueOf(fromType), PayConstants.normalType);
    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void changeAvatarFromCamara() {
        // The avatar camera path shares the same permission request as image upload.
        openImagePicker();
    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void changeAvatarFromPhoto() {
        // The storage grant comes back through onGrantedSuccessful.
        PermissionUtils2.requestReadStoragePermission(this);
    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void setsearchlocationfinaldata(String geoCodeResultString) {

        // Passes the chosen search result string to the map for place lookup.
        mapManager.fetchPlace(geoCodeResultString);

    }

    /**
     * Converts page lengths into screen pixels. Example: pageHeight 667, topBarHeight 64 and a
     * 2000 px screen give a top bar of 191 px and a bottom value of 2000 - 341 = 1659, since the
     * fixed 114 becomes 341 px. The touch scales are 667/2000 for Y and pageWidth over display
     * width for X.
     */
    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void topbarheight(String pageHeight, String topBarHeight, String pageWidth) {

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = DisplayUtil.getScreenHeight(this);
        int newHeight = (int) (Float.valueOf(topBarHeight) / Float.valueOf(pageHeight) * screenHeight);
        int newBottomValue = screenHeight-(int) (114 / Float.valueOf(pageHeight) * screenHeight);

        // Passes the converted sizes to whichever web view class is in use.
        if(Build.VERSION.SDK_INT >=29 ){
            ((SharingOSWebView) webView).setTopBarSize(newHeight, newBottomValue);
        }else{
            ((CrossWalkWebView) webView).setTopBarSize(newHeight, newBottomValue);
        }

        AppState2.mapSettings.topBarHeight = newHeight;
        AppState2.mapSettings.touchScaleY = Float.valueOf(pageHeight) / screenHeight;
        AppState2.mapSettings.touchScaleX = Float.valueOf(pageWidth) / wm.getDefaultDisplay().getWidth();

    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void redicttoprofilepage() {

        // Sets Mode.currentMode to 2, which onActivityResult treats as avatar upload.
        Mode.currentMode = 2;

    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void redicttosearchpage() {

        // Switches to mode 4 and clears the map.
        Mode.currentMode = 4;
        mapManager.clearMap();

    }

    /**
     * Login result from the page. The values are saved in the user-info preferences and in
     * AppState2, keeping the stored order id. The page then gets location state and user info, the
     * mode returns to 1, and region and key data are requested. loginType, userId and checkBox
     * must be numeric, and a bad value throws before commit with the token and nickname already
     * updated in memory.
     */
    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void userdatacallback(String userToken, String nickName, String email, String checkBox, String userId, String loginType, String chosenArea) {

        AppState2.userInfo.userToken = userToken;
        AppState2.userInfo.setNickName(nickName);

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userToken", AppState2.userInfo.userToken);
        editor.putString("nickName", AppState2.userInfo.getNickName());
        editor.putString("userEmailAddressOrPhoneNumber", email);
        editor.putString("isCheckBox", checkBox);
        editor.putInt("loginType", Integer.valueOf(loginType));
        editor.putInt("userId", Integer.valueOf(userId));
        editor.putString("userChooseArea", chosenArea);
        AppState2.userInfo.email = email;
        AppState2.userInfo.checkBoxState = Integer.valueOf(checkBox);
        AppState2.userInfo.userId = Integer.valueOf(userId);
        AppState2.userInfo.chosenArea = chosenArea;
        LoginConfig.loginType = Integer.valueOf(loginType);
        String orderId = sharedPreferences.getString("orderId", "");
        editor.commit();
        AppState2.userInfo.orderId = orderId;

        // The API client switches to the new user token before the page is re-initialised.
        apiClient.updateUk(AppState2.userInfo.userToken);

        if (AppState2.appInfo.appName.toLowerCase().contains("sharingos")) {

            webDelegate.setUserLocationState(0, 0);

        } else {

            // Unlike indexready, the current state is sent as both the previous and the new state.
            webDelegate.setUserLocationState(AppState2.userState.currentState, AppState2.userState.currentState);

        }

        webDelegate.initUserInfo(
                AppState2.userInfo.userToken,
                AppState2.userInfo.getNickName(),
                AppState2.mapSettings.sk,
                AppState2.mapSettings.appVersion,
                AppState2.mapSettings.deviceModel,
                LoginConfig.loginType,
                LanguageUtil.getLanguage(this),
                orderId,
                String.valueOf(AppState2.userInfo.checkBoxState),
                this.getResources().getString(com.zendesk.sdk.R.string.app_name) + " " +
                        AppState2.mapSettings.appVersion,
                String.valueOf(AppState2.userInfo.userId),
                AppState2.userInfo.email,
                chosenArea
        );
        Mode.currentMode = 1;
        webDelegate.requestUserRegion();
        webDelegate.getAkAndUkFromH5();
    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void logoutcompelete() {

        // Stored user data is cleared and social sign-outs run on a background thread, while the
        // Zendesk session, push-topic cleanup and chat disconnect run on the calling thread.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                clearUserData();
                WXEntryActivity.this.logout();
            }
        });

        ZendeskSession.endSession(this);

        subscribeTopics(false);

        Chat.INSTANCE.providers().connectionProvider().disconnect();

        Mode.currentMode = 1;

    }

    /**
     * Creates the Facebook and Google managers if needed so both sign-outs always run.
     */
    private void logout() {

        if (facebookLoginManager == null) {
            facebookLoginManager = new FacebookLogin(this);
        }
        facebookLoginManager.logout();

        if (googleLoginManager == null) {
            googleLoginManager = GoogleLogin.getInstance(this);
        }
        googleLoginManager.signOut(this);

    }

    private void clearUserData() {

        // Clears the whole user-info preference file, including the stored order id, then resets
        // token, nickname, userId, login type and email in memory.
        getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE).edit().clear().commit();

        AppState2.userInfo.userToken = "";
        AppState2.userInfo.setNickName("");
        AppState2.userInfo.userId = 0;
        LoginConfig.loginType = 0;
        AppState2.userInfo.email = "";

        logout();

    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void redicttologinpage() {
        // Mode 3 is set while the login page is shown.
        Mode.currentMode = 3;

    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void locationsearchwithword(String keyword) {
        // Empty keywords are ignored by searchLocation.
        searchLocation(keyword);
    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void redicttomainpage() {
        // Mode 1 is the main page and the mode OnScanResultCallbak checks before calling
        // showOpenAction.
        Mode.currentMode = 1;

    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void refreshbikelist() {

        // Also called from native code on whatever thread a lock or booking result arrives on.
        mapManager.refreshbikelist();

    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void relocmyposition() {

        // Recentres only with a usable location; otherwise the permission dialog appears.
        if(ensureLocationReady()) return;
        mapManager.moveToCurrentIfFar();

    }

    /**
     * On API 26 and above the service must be started as a foreground service, which then has to
     * call startForeground promptly.
     */
    private void startLocationService(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void redicttoalertpage() {
        // Mode 5 is set while the alert page is shown.
        Mode.currentMode = 5;

    }

    /**
     * Shows and spins the refresh button, stops and hides it three seconds later, and shows it
     * again after three more seconds, so repeated taps are held off for about six seconds.
     */
    public void showRefreshButtonAnimation() {
        webDelegate.showRefreshButton();
        webDelegate.beginRefreshButton();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(3000);
                    resetRefreshButtonAnimation();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void resetRefreshButtonAnimation() {
        webDelegate.stopRefreshButton();
        webDelegate.hideRefreshButton();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(3000);
                    webDelegate.showRefreshButton();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onPause() {

        LogUtil.logDebug("dewfrfrg","onPause==");
        // The scanner and map are paused before the superclass call.
        if (scanQRCodeView!=null)
            scanQRCodeView.onPause();

        if (mapManager != null)
            mapManager.onPause();

        super.onPause();

    }

    @Override
    protected void onRestart() {

        // Tells the page it came back to the foreground, and passes a stored non-empty order id so
        // the page can restore that order.
        LogUtil.logDebug("dewfrfrg","onRestart==");
        if(this.webDelegate!=null ){
            this.webDelegate.pageToBack();
            SharedPreferences userPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
            String orderId = userPreferences.getString("orderId", "");
            if(!orderId.isEmpty()){
                this.webDelegate.enableApp(orderId);
            }
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {

        LogUtil.logDebug("dewfrfrg","onResume==");
        // The scanner resumes only if a scan was running when the activity paused.
        if (scanQRCodeView!=null&&isScanning)
            scanQRCodeView.onResume();

        if (mapManager!=null)
            mapManager.onResume();

        registerNetworkReceiver();
        // Ensures the lock controller exists after the first resume, whatever page calls come
        // later.
        initBleLockController();

        super.onResume();

    }

    private void registerNetworkReceiver() {

        // Registered only once per activity instance, with the bridge handed to the receiver.
        if (networkChangeReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkChangeReceiver = new NetworkChangeReceiver();
            networkChangeReceiver.webDelegate = webDelegate;
            registerReceiver(networkChangeReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {

        // After the superclass teardown and the receiver unregistration, System.exit(0) ends the
        // whole process, including background threads such as the push-token polling.
        super.onDestroy();

        if (scanQRCodeView != null)
            scanQRCodeView.onDestroy();

        if (mapManager != null)
            mapManager.onDestroy();

        if ( networkChangeReceiver != null )
            unregisterReceiver(networkChangeReceiver);

        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {

        // Request 242 is the checkout result. Result 100 sends paymentId, serialNo and the
        // returned resource path to the page; 101 and 102 only hide the loading bar.
        if (requestCode == 242) {
            switch(resultCode){
                case 100: {
                    String resourcePath = data.getStringExtra("com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_RESOURCE_PATH");
                    webDelegate.setLoadingBarType("0");
                    webDelegate.sendHyperPayResult(paymentId,serialNo,resourcePath);
                    break;
                }
                case 101:
                    webDelegate.setLoadingBarType("0");
                    break;
                case 102:
                    webDelegate.setLoadingBarType("0");
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Facebook sees results only while its login is in progress; Google sees every result once
        // its manager exists.
        if (facebookLoginManager!=null&&facebookLoginManager.loggedIn)
            facebookLoginManager.onActivityResult(requestCode, resultCode, data);

        if (googleLoginManager != null)
            googleLoginManager.onActivityResult(requestCode, data);

        // Gallery pick: the URI's DATA column is resolved to a file path, or uri.getPath() when
        // the query returns no cursor. The avatar upload follows for mode 2 and the driving avatar
        // for mode 21. It runs whatever the result code is, as long as data isn't null.
        if (requestCode == 4) {
            if (data != null) {
                Uri uri = data.getData();
                String[] projection = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(uri, projection,
                        null, null, null);
                String cursorString;
                if (cursor != null) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    cursorString = cursor.getString(column_index);
                    cursor.close();
                }else {
                    cursorString = uri.getPath();
                }

                imagePath = cursorString;
                if (Mode.currentMode == 2) {
                    webDelegate.uploadAvatar("uploadAvatarImage");
                }else if (Mode.currentMode == 21){
                    webDelegate.uploadAvatar("uploadDrivingAvatarImage");
                }
            }
        } else if (requestCode == 3) {
            // Unless cancelled, the image is uploaded according to the current mode: 6, 12, 13, 14
            // and 17 as normal images, 2 as avatar, 7 as certification and 21 as driving avatar.
            // imagePath is reset afterwards in every case.
            if (resultCode != Activity.RESULT_CANCELED) {

                if (Mode.currentMode == 6 ||
                        Mode.currentMode == 12 ||
                        Mode.currentMode == 13 ||
                        Mode.currentMode == 14 ||
                        Mode.currentMode == 17) {
                    webDelegate.uploadSignedFile("uploadNormalImage");
                } else if (Mode.currentMode == 2) {
                    webDelegate.uploadAvatar("uploadAvatarImage");
                } else if (Mode.currentMode == 7) {
                    webDelegate.uploadAuthenticationImage("uploadCertificationNormalImage");
                } else if (Mode.currentMode == 21){
                    webDelegate.uploadAvatar("uploadDrivingAvatarImage");
                }
            }
            imagePath = null;
        } else if (requestCode == 1009) {
            if (resultCode != Activity.RESULT_CANCELED) {
                if (bleLockController != null) {
                    bleLockController.isClosingLock = true;
                    bleLockController.connectTo(AppState2.bleLockInfo.bleMacAddress);
                }
            } else {
                webDelegate.setLoadingBarType("0");
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates the intent that handleIntentCustomData reads through getIntent.
        setIntent(intent);
    }

    /**
     * Failure codes from apiClient. 24 toasts and hides the loading bar, 20 and 21 only hide it,
     * and 30 and 32 prompt retry of the journey or motor upload and log it. 28 reports the failed
     * driving upload and removes the camera preview.
     */
    private void handleUploadFailure(int errorCode, String errorInfo) {

        switch (errorCode) {
            case 24:
                ToastUtil.showToast(this, getString(R.string.upload_failed));
                webDelegate.setLoadingBarType("0");
                break;
            case 20:
            case 21:
                webDelegate.setLoadingBarType("0");
                break;
            case 30:
                webDelegate.reportJourneyUpload();
                // errorInfo passes through JSONObject.quote, so quotes inside it stay valid JSON.
                LogUtil.sendLogRequest(this, "NativeBLE.uploadEndTripPictureFailed", "{\"des\":\"uploadEndTripPictureFaild\",\"errorinfo\":" +  JSONObject.quote(errorInfo) + "}");
                break;
            case 28: {
                webDelegate.notifyUploadFilesFailed();
                JSONObject log = new JSONObject();
                try {
                    log.put("des", "uploadDrivingPictureFailed:" + errorInfo);
                    LogUtil.logDebug("dwdewfrffgr", "uploadDrivingPictureFailed:" + errorInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.sendLogRequest(this, "NativeUploadDriving.uploadDrivingPictureFailed", log.toString());
                removeCameraPreview();
                break;
            }
            case 32:
                webDelegate.reportMotorUpload();
                LogUtil.sendLogRequest(this, "NativeBLE.uploadMotorEndTripPictureFailed", "{\"des\":\"uploadMotorEndTripPictureFailed\",\"errorinfo\":\"" +  errorInfo + "\"}");
                break;
            default:
                break;
        }

    }

    /**
     * Success handler keyed by request code. Traffic data (8, 35, 36, 38) and geofence data (22,
     * 39, 40, 41) are used only for the matching AppState.appType. Uploads, search, region,
     * update, server-list, icon and payment replies each have their own case.
     */
    private void handleWebCallback(int requestCode, String data) {

        switch (requestCode) {

            case 8:
                // Codes 8, 35, 36 and 38 each pass traffic data to the map only for their own app
                // type and only while bikes are shown.
                if (AppState.appType.equals("bikeCycle") && AppState.showBikes) {
                    mapManager.fetchTrafficData(data);
                }
                break;

            case 10:
                // A progress string "sent&total" becomes a percentage: "512&2048" gives 25, shown
                // as "25%...". Any other text is parsed as the final JSON reply.
                if (data.indexOf("&") != -1) {
                    String[] progressParts = data.split("&");
                    float progress = Integer.valueOf(progressParts[0]).intValue() * 1.0F / Integer.valueOf(progressParts[1]).intValue() * 1.0F * 100.0F;
                    Log.d("uploadAvatar", "upload image:" + String.valueOf(progress));
                    webDelegate.setUploadProgress(String.valueOf((int) progress) + "%...");
                    break;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // errcode 0 notifies the driving avatar in mode 21 and the normal avatar
                    // otherwise, and refreshes user info; any other errcode shows the server
                    // message in a toast.
                    if (jsonObject.getInt("errcode") == 0) {
                        if (Mode.currentMode == 21) {
                            webDelegate.notifyDrivingAvatarUploaded();
                            webDelegate.refreshUserInfo();
                            break;
                        }
                        webDelegate.notifyAvatarUploaded();
                        webDelegate.refreshUserInfo();
                        break;
                    }
                    String message = jsonObject.getString("message");
                    ToastUtil.showToast(this, getString(R.string.upload_failed) + ":" + message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 12:
                mapManager.onRouteReceived(data);
                break;

            case 13:
                LogUtil.logDebug("fwfrgrg3r", "addBack");
                // Racks from code 13 are drawn only while bikes are hidden; code 34 draws them
                // whatever the setting.
                if (!AppState.showBikes) {
                    mapManager.onRackListReceived(data);
                }
                break;

            case 14:
                ToastUtil.showToast(this, getString(R.string.upload_failed));
                break;

            case 18: {
                if (pictureUrlMap == null) {
                    pictureUrlMap = new ArrayMap<>();
                }
                // The reply "key;value" is split: "p1;u1" stores p1 to u1 and sends key p1 to the
                // page with pendingBikeId. A reply without ";" throws
                // ArrayIndexOutOfBoundsException.
                String[] urlParts = data.split(";");
                pictureUrlMap.put(urlParts[0], urlParts[1]);
                webDelegate.setUploadImageUrl(urlParts[0], pendingBikeId);
                webDelegate.setLoadingBarType("0");
                break;
            }

            case 19:
                webDelegate.setLoadingBarType("0");
                // Drops the collected values once the report has gone through, and shows the
                // report tips.
                if (pictureUrlMap != null) {
                    pictureUrlMap.clear();
                    pictureUrlMap = null;
                }
                webDelegate.showReportTips();
                break;

            case 22:
                // Geofence codes 22, 39, 40 and 41 each apply only to their own app type; for
                // other types the reply is ignored.
                if (!AppState.appType.equals("bikeCycle")) {
                    return;
                }
                Log.v("geofening", "getdata");
                handleGeofenceData(data);
                break;

            case 23:

                try {

                    JSONObject jsonObject = new JSONObject(data);
                    // Sends the certification image value from "data" to the page with
                    // pendingBikeId.
                    String imageUrl = jsonObject.getString("data");
                    webDelegate.setUploadCertificationImageUrl(imageUrl, pendingBikeId);
                    webDelegate.setLoadingBarType("0");

                } catch (Exception e) {

                    e.printStackTrace();

                }

                break;

            case 25:

                try {

                    // "data" holds a JSON array as a string. Each element becomes {address, title,
                    // location}: address is display_name without single quotes, title is its text
                    // before the first comma, and location is "lon,lat". Example: "Main St, Town",
                    // lat "1.5", lon "2.5" gives title "Main St" and location "2.5,1.5". An
                    // element that fails to parse still adds an empty object.
                    JSONObject jsonObject = new JSONObject(data);
                    String body = jsonObject.getString("data");
                    JSONArray dataArray = new JSONArray(body);
                    JSONArray newJsonArray = new JSONArray();
                    int dataArrayLength = dataArray.length();

                    for (int i = 0; i < dataArrayLength; i++) {

                        JSONObject object = new JSONObject();

                        try {

                            JSONObject dataObject = dataArray.getJSONObject(i);
                            String display_name = dataObject.getString("display_name");

                            // the display name in the site contains quotation mark sometimes
                            // remove those quotation mark for display in the html
                            String display_name_filtered = display_name.replace("'", "");

                            String[] displayNameSplitArray = display_name.split(",");

                            object.put("address", display_name_filtered);
                            object.put("title", displayNameSplitArray[0]);
                            object.put("location", dataObject.getString("lon") + "," + dataObject.getString("lat"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        newJsonArray.put(object);

                    }

                    webDelegate.setLocationSearchResult(newJsonArray.toString());
                    LogUtil.logDebug("dhewfiow",newJsonArray.toString());

                } catch (Exception e) {

                    e.printStackTrace();

                }

                break;

            case 26:

                try {

                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject object = jsonObject.getJSONObject("data");
                    // Saves the region and client ids. A region other than "0" leaves the
                    // clientId_0 topic, and uploadPushToken then joins the client and
                    // client-region topics.
                    AppState2.userInfo.regionId = object.getString("region_id");
                    AppState2.userInfo.clientId = object.getString("client_id");
                    if (!AppState2.userInfo.regionId.equals("0")) {
                        subscribeTopics(true);
                    }
                    uploadPushToken();

                } catch (JSONException e) {

                    e.printStackTrace();

                }

                break;

            case 27:

                try {

                    JSONObject jsonObject = new JSONObject(data);
                    int resultCode = jsonObject.getInt("errcode");
                    // On success, license info is fetched in both versions, cached camera images
                    // are deleted and the license store is reset. On failure, the page is notified
                    // and the reply is logged. The preview is removed in both cases.
                    if (resultCode == 0) {
                        LogUtil.logDebug("dwfregtet", "UPLOAD_DRIVING_IMAGE_SUCCESSFUL");
                        LogUtil.logDebug("dwdewfrffgr", "uploadDrivingPictureSuccessful");
                        LogUtil.sendLogRequest(this, "NativeUploadDriving.uploadDrivingPictureSuccessful", "{\"des\":\"uploadDrivingPictureSuccessful\"}");
                        webDelegate.getLicenseInfo();
                        webDelegate.getLicenseInfoV3();
                        clearCameraImageCache();
                        if (DrivingLicenseStore.getInstance() != null) {
                            DrivingLicenseStore.getInstance().reset();
                        }

                    } else {
                        webDelegate.notifyUploadFilesFailed();
                        JSONObject log = new JSONObject();
                        log.put("des", "uploadDrivingPictureFailed :" + jsonObject.toString());
                        LogUtil.logDebug("dwdewfrffgr", "uploadDrivingPictureFailed :" + jsonObject.toString());
                        LogUtil.sendLogRequest(this, "NativeUploadDriving.uploadDrivingPictureFailed", log.toString());
                    }
                    removeCameraPreview();
                } catch (Exception e) {

                    e.printStackTrace();

                }

                break;

            case 29:

                try {

                    JSONObject jsonObject = new JSONObject(data);
                    int resultCode = jsonObject.getInt("errcode");
                    String msgInfo = "";
                    if( jsonObject.has("message")) {
                       msgInfo = jsonObject.getString("message");
                    }

                    // errcode 0 reports the journey upload as done and clears the camera cache.
                    // Other codes ask the page to retry and log the server message, which is empty
                    // when absent.
                    if(resultCode == 0){
                        webDelegate.uploadSuccessJourney();
                        LogUtil.sendLogRequest(this, "NativeBLE.uploadEndTripPictureSuccess", "{\"des\":\"uploadEndTripPictureSuccess\"}");
                        clearCameraImageCache();
                    }else {
                        webDelegate.reportJourneyUpload();
                        JSONObject log = new JSONObject();
                        log.put("des", "http failed,message:" + msgInfo);
                        LogUtil.sendLogRequest(this, "NativeBLE.uploadEndTripPictureFailed", log.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 31:

                try {

                    JSONObject jsonObject = new JSONObject(data);
                    int resultCode = jsonObject.getInt("errcode");
                    String msgInfo = "";
                    if( jsonObject.has("message")) {
                        msgInfo = jsonObject.getString("message");
                    }

                    // Same handling as case 29 for the motor trip picture.
                    if(resultCode == 0){
                        webDelegate.notifyMotorUploadSuccess();
                        LogUtil.sendLogRequest(this, "NativeBLE.uploadMotorEndTripPictureSuccess", "{\"des\":\"uploadMotorEndTripPictureSuccess\"}");
                        clearCameraImageCache();
                    }else {
                        webDelegate.reportMotorUpload();
                        JSONObject log = new JSONObject();
                        log.put("des", "uploadMotorEndTripPictureFailed:httpfailed,message:" + msgInfo);
                        LogUtil.sendLogRequest(this, "NativeBLE.uploadMotorEndTripPictureFailed", log.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 33:

                try {

                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject mainObject = jsonObject.getJSONObject("data");
                    int updateFlag = mainObject.getInt("update_type");
                    // A non-zero update_type shows the update dialog with update_msg; 0 means no
                    // update.
                    if (updateFlag != 0) {
                        String updateMsg = mainObject.getString("update_msg");
                        ActivityUtil.showUpdateDialog(this, updateFlag, updateMsg);
                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                }

                break;

            case 34:
                LogUtil.logDebug("fwfrgrg3r", "addBack");
                // Unlike code 13, racks are drawn whatever the bike setting.
                mapManager.onRackListReceived(data);
                break;

            case 35:
                // Motorcycle traffic data, used only for that app type while bikes are shown.
                if (AppState.appType.equals("motorCycle") && AppState.showBikes) {
                    mapManager.fetchTrafficData(data);
                }
                break;

            case 36:
                Log.d("", "");
                // Kick-scooter traffic data, under the same conditions.
                if (AppState.appType.equals("ekickscooter") && AppState.showBikes) {
                    mapManager.fetchTrafficData(data);
                }
                break;

            case 38:
                // E-bike traffic data, under the same conditions.
                if (AppState.appType.equals("ebike") && AppState.showBikes) {
                    mapManager.fetchTrafficData(data);
                }
                break;

            case 39:
                // Motorcycle geofence reply, ignored for other app types.
                if (!AppState.appType.equals("motorCycle")) {
                    return;
                }
                Log.v("geofening", "getdata");
                handleGeofenceData(data);
                break;

            case 40:
                // Kick-scooter geofence reply, ignored for other app types.
                if (!AppState.appType.equals("ekickscooter")) {
                    return;
                }
                Log.v("geofening", "getdata");
                handleGeofenceData(data);
                break;

            case 41:
                // E-bike geofence reply, ignored for other app types.
                if (!AppState.appType.equals("ebike")) {
                    return;
                }
                Log.v("geofening", "getdata");
                handleGeofenceData(data);
                break;

            case 42:
                try {

                    JSONObject jsonObject = new JSONObject(data);
                    // Parses the payment SDK config into AppState2.paymentInfo: merchant_id into
                    // status, api_domain into description, strAccessCode into receiptUrl and
                    // workingKey into refundId. Case 43 reads these fields back, so it depends on
                    // this case having run first. The currency "CustomVip" requests a VIP charge
                    // with quantity; anything else requests a standard charge.
                    JSONObject body = new JSONObject(jsonObject.getString("data"));
                    String paymentSdkCfg = body.getString("ccavenue_sdk_cfg");
                    JSONObject config = new JSONObject(paymentSdkCfg);
                    AppState2.paymentInfo.status = config.getString("merchant_id");
                    AppState2.paymentInfo.description = config.getString( "api_domain");
                    AppState2.paymentInfo.receiptUrl = config.getString( "strAccessCode");
                    AppState2.paymentInfo.refundId = config.getString( "workingKey");

                    if (AppState2.paymentInfo.currency.equals("CustomVip")){
                        webDelegate.requestScootVipCharge(AppState2.paymentInfo.amount,AppState2.paymentInfo.orderId,AppState2.paymentInfo.currency,AppState2.paymentInfo.quantity);
                    } else {
                        webDelegate.requestChargeSca(AppState2.paymentInfo.amount,AppState2.paymentInfo.orderId,AppState2.paymentInfo.currency);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("", "");
                break;

            case 43:
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject body = new JSONObject(jsonObject.getString("data"));
                    // Builds the return URL from revice_url plus "_sdk-1031-", and adds the
                    // payment method when it equals PaymentInfo.KEY_REFUND_SYMBOL. In the pre
                    // environment the host prefix is swapped. The payment then starts with the
                    // access code and merchant id saved by case 42.
                    String reviceUrl = body.getString( "revice_url").concat("_sdk-1031-");
                    String serial_no = body.getString( "serial_no");
                    if (AppState2.paymentInfo.paymentMethod.equals(PaymentInfo.KEY_REFUND_SYMBOL)){
                        reviceUrl = reviceUrl.concat(AppState2.paymentInfo.paymentMethod);
                    }
                    if (LoginConfig.usePreEnvironment) {
                        reviceUrl = reviceUrl.replace("https://payment.example","https://pre-payment.example");
                    }
                    PaymentBridge paymentBridge = PaymentFactory.getBridge();
                    paymentBridge.setCallback(this);
                    paymentBridge.startPayment(AppState2.paymentInfo.receiptUrl,AppState2.paymentInfo.status,AppState2.paymentInfo.amount,reviceUrl,serial_no,String.valueOf(AppState2.userInfo.userId),this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("", "");
                break;

            case 44:
                try {
                    // Lists server addresses for the user to choose from, with the second entry
                    // preselected. "local" in any case removes the stored address and loads the
                    // files-directory page. Any other entry is loaded with "&languageName=..&rnd="
                    // plus a yyyyMMddHHmmss timestamp appended, so the address is expected to
                    // already carry a query string. That choice is not saved.
                    JSONArray serverArray = new JSONArray(data);
                    final String[] serverAddresses = new String[serverArray.length()];
                    for (int i = 0; i < serverArray.length(); i++) {
                        ((JSONObject) serverArray.get(i)).getString("address").isEmpty();
                        serverAddresses[i] = ((JSONObject) serverArray.get(i)).getString("address");
                    }
                    new RadioButton(this).setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(WXEntryActivity.this);
                            builder.setTitle("\u8bf7\u9009\u62e9")
                                    .setSingleChoiceItems(serverAddresses, 1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                                            localServerImage.setVisibility(View.VISIBLE);
                                            String localUrl = "file:" + getContext().getFilesDir().getAbsolutePath()
                                                    + "/www/Assets/index.html?languageName="
                                                    + LanguageUtil.getLanguage(getContext());
                                            // Only the "local" choice changes the stored
                                            // preference, by removing it; a remote choice lasts
                                            // only until the next launch.
                                            if (serverAddresses[which].toLowerCase().equals("local")) {
                                                localServerImage.setVisibility(View.INVISIBLE);
                                                PreferenceUtils.removePreference(getContext(), "h5_is_local_server_address");
                                                if (Build.VERSION.SDK_INT >= 29) {
                                                    ((SharingOSWebView) webView).loadUrl(localUrl);
                                                } else {
                                                    ((CrossWalkWebView) webView).loadUrl(localUrl);
                                                }
                                            } else {
                                                String remoteUrl = serverAddresses[which] + "&languageName="
                                                        + LanguageUtil.getLanguage(getContext()) + "&rnd="
                                                        + format.format(new Date());
                                                if (Build.VERSION.SDK_INT >= 29) {
                                                    ((SharingOSWebView) webView).loadUrl(remoteUrl);
                                                } else {
                                                    ((CrossWalkWebView) webView).loadUrl(remoteUrl);
                                                }
                                            }
                                            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(getContext());
                                            confirmBuilder.setMessage("already change to " + serverAddresses[which] + "&languageName="
                                                    + LanguageUtil.getLanguage(getContext())).setCancelable(true)
                                                    .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    });
                                            confirmBuilder.show();
                                        }
                                    });
                            builder.show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("", "");
                break;

            case 45:

                try {

                    JSONObject jsonObject = new JSONObject(data);
                    // Switches the launcher entry between SplashActivity and the "changeAfter"
                    // alias. With no stored value, only isChange 1 acts, and "1" is stored. After
                    // that, only a value different from the stored one acts. Example: stored "1"
                    // and value 0 stores "0", enables SplashActivity and disables the alias.
                    // DONT_KILL_APP keeps the process running while the components change.
                    int value = jsonObject.getInt("isChange");

                    SharedPreferences appIconPreferences = getSharedPreferences("com.sharingos.scoot.isneedChangeAppIcon", MODE_PRIVATE);
                    String isChange = appIconPreferences.getString("isChange", "");

                    if ( isChange.equals("") ) {

                        if ( value != 1 ) return;

                        SharedPreferences.Editor editIsChange = appIconPreferences.edit();
                        editIsChange.putString("isChange", "1");
                        editIsChange.commit();

                    } else {

                        int lastValue = Integer.parseInt(appIconPreferences.getString("isChange", ""));

                        if ( lastValue == value ) return;

                        appIconPreferences.edit().putString("isChange", String.valueOf(value)).commit();

                    }

                    ComponentName compOld = new ComponentName(this, "com.dorvetec.ohbike.activity.SplashActivity");

                    int stateOld = (value==1) ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

                    getPackageManager().setComponentEnabledSetting(compOld, stateOld, PackageManager.DONT_KILL_APP);

                    ComponentName compNew = new ComponentName(this, "com.ohbike.dorvetec.changeAfter");

                    int stateNew = (value==1) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

                    getPackageManager().setComponentEnabledSetting(compNew, stateNew, PackageManager.DONT_KILL_APP);

                } catch (Exception e) {

                    e.printStackTrace();

                }

                break;

            case 46:
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject body = jsonObject.getJSONObject("data");
                    // Saves the payment id and serial number for onActivityResult request 242,
                    // then opens the checkout screen.
                    paymentId = body.getJSONObject("responseData").getString("id");
                    serialNo = body.getString("serial_no");
                    PaymentFactory.getBridge().openWebView(paymentId,this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("", "");
                break;

            case 47:
                try {

                    JSONObject jsonObject = new JSONObject(data);

                    int code = jsonObject.getInt("errcode");

                    // A non-zero errcode shows the server message with buttons that do nothing;
                    // only errcode 0 reports payment success.
                    if (code != 0) {

                        DialogHelper.showAlert(this, jsonObject.getString("message"), "ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, "cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        break;

                    }

                    webDelegate.paymentSucess();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;

        }

    }

    /**
     * Expects {"data":[...]}. An empty array sets AppState.geofenceEnabled to false and draws
     * nothing; otherwise every district is drawn. Parse errors are only printed.
     */
    private void handleGeofenceData(String data) {
        Log.v("geofening", "getdata");
        try {
            JSONArray dataJson = new JSONObject(data).getJSONArray("data");
            if (dataJson.length() == 0) {
                AppState.geofenceEnabled = false;
                return;
            }
            int dataCount = dataJson.length();
            mapManager.drawDistricts(dataJson, dataCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes cached jpg files under the CameraImage directory on a background thread.
     */
    private void clearCameraImageCache() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                String path = "/data/data/"+ getPackageName()  +"/CameraImage/";
                BitmapSaver.deleteFiles(path,"jpg",null);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        // Only the first key-down of a Back press is sent to the page; auto-repeats are still
        // consumed without reaching it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            webDelegate.clickBackButton();
        }
        // Back is the page's; the volume and other keys keep their system handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    /**
     * Shortens scanned URLs to a code. If the text contains "https", it takes the part after the
     * first "?" and then the part after the first "=". Example: "...?id=AB12" gives "AB12", while
     * "...?a=1&b=2" gives "1&b". After stopping the scanner and showing the map, mode 1 asks the
     * page to open a bike; other modes send the id together with pendingBikeId.
     */
    public void OnScanResultCallbak(String result) {
        if(result.contains("https")){
            String[] resultSpilt = result.split("\\?");
            if (resultSpilt.length!=1){
                String[] qrCodeSpilt = resultSpilt[1].split("=");
                if (qrCodeSpilt.length!=1){
                    result = qrCodeSpilt[1];
                }
            }
        }

        isScanning = false;
        scanQRCodeView.stopScanning();
        mapManager.setMapVisibility(rootLayout, View.VISIBLE);

        if (Mode.currentMode == 1) {
            webDelegate.showOpenAction(result);
        }
        else
            webDelegate.setBikeId(result, pendingBikeId);
    }

    /**
     * Sends the Facebook access token to the page and clears loggedIn, so later activity results
     * are no longer forwarded to Facebook.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {

        webDelegate.setFacebookToken(loginResult.getAccessToken().getToken());
        facebookLoginManager.loggedIn = false;
        com.flurry.android.FlurryAgent.logEvent("flurryFacebookLoginSuccess");
    }

    @Override
    public void onCancel() {

        webDelegate.hideLoginLoadingBar();
        facebookLoginManager.loggedIn = false;

    }

    @Override
    public void onError(FacebookException e) {
        webDelegate.hideLoginLoadingBar();
        facebookLoginManager.loggedIn = false;
        com.flurry.android.FlurryAgent.logEvent("flurryFacebookLoginFailed");
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    /**
     * Ensure that user info is initialized to prevent null pointer exception
     *
     * @return false if user info is initialized, otherwise prompt to splash screen
     */
    private boolean ensureUserInitialized() {
        // Runs after setContentView, so the splash screen is started from an activity that already
        // has a layout; returning true makes onCreate stop at once.
        if(AppState2.userInfo == null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return true;
        }
        return false;
    }

    /**
     * Sends the Google ID token to the page.
     */
    @Override
    public void onGoogleLoginSuccess(GoogleSignInAccount account) {
        webDelegate.setGooglePlusToken(account.getIdToken());
        LogUtil.logDebug("deffwfe", "google sign-in succeeded");

    }

    @Override
    public void onGoogleLoginFailed() {

        // Hides the login loading bar after a failed Google sign-in.
        webDelegate.hideLoginLoadingBar();

    }

    /**
     * Only logs that the token changed.
     */
    public void onTokenRefresh(String token) {
        LogUtil.logDebug("efrgt", "token refreshed");
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Same handling as results from ScanQRCodeView's listener.
        OnScanResultCallbak(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    public void onPushCustomSuccess(String customString) {

        // Shows a push payload while the app is already running, through the same panel as
        // handleIntentCustomData.
        webDelegate.showExchangePanel(customString);

    }

    @Override
    public void onPushToTicketPage(final String ticketNumber, final String[] info) {

        // Opens the ticket page on the UI thread, since the push callback may arrive on another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtil.openTicketPage(WXEntryActivity.this, ticketNumber, info);
            }
        });

    }

    /**
     * Maps the granted request code to its action on the UI thread. 1000 and 1001 open the camera
     * or gallery picker, 1005 starts QR scanning, 1008 starts location, and 1009 and 1010 build
     * the license camera for V2 or V3. 1011 builds the end-of-trip camera and notifies motor or
     * journey according to PictureCallbackHandler.isMotorTrip.
     */
    @Override
    public void onGrantedSuccessful(final int requestCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case 1000:
                        ImagePicker.openCameraPicker(WXEntryActivity.this);
                        break;
                    case 1001:
                        ImagePicker.openGalleryPicker(WXEntryActivity.this);
                        break;
                    case 1005:
                        startScanning();
                        break;
                    case 1008:
                        mapManager.initLocation();
                        break;
                    case 1009:
                        initCameraWithLicense();
                        break;
                    case 1010:
                        initCameraWithLicenseV3();
                        break;
                    case 1011:
                        initCameraWithEndOrder();
                        if (PictureCallbackHandler.isMotorTrip) {
                            webDelegate.notifyCameraAddedMotor();
                        } else {
                            webDelegate.notifyCameraAddedJourney();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * A location denial (1008) sets the flag and shows the location dialog. Camera denials (1000,
     * 1005, 1009, 1010, 1011) show the camera dialog. Other codes, including 1001, show nothing.
     */
    @Override
    public void onGrantedFailed(final int requestCode, ArrayList<String> deniedPermissions) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case 1008:
                        locationPermissionRequested = true;
                        showPermissionDialog();
                        break;
                    case 1000:
                    case 1005:
                    case 1009:
                    case 1010:
                    case 1011:
                        PermissionUtils2.showPermissionDialog(WXEntryActivity.this, getString(R.string.android_camera_permissions), getString(R.string.cancel), getString(R.string.settings), true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * getWebDelegate, getApiClient and getMapmanager return fields set in onCreate; they are null
     * when onCreate ended early.
     */
    @Override
    public WebViewJsBridge getWebDelegate() {
        return webDelegate;
    }

    @Override
    public ApiClient getApiClient() {
        return apiClient;
    }

    @Override
    public BikeMapManager getMapmanager() {
        return mapManager;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map manager saves its state before the superclass call.
        if (mapManager != null)
            mapManager.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts "su", writes "exit" to it and waits for it to end. It returns true only when the exit
     * code is 0. If "su" cannot start or anything else throws, it returns false. The call blocks
     * its thread until the process ends, and onCreate calls it on the main thread. The finally
     * block closes the stream and destroys the process on every path.
     */
    public static synchronized boolean checkGetRootAuth() {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only a JSON object counts; an array or plain text returns false.
     */
    public static boolean isJson(String content) {
        try {
            new JSONObject(content);
            return  true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Handles a payment status text. It always hides the loading bar first. A JSON object whose
     * order_status equals "success" in any case reports success, and any other status in JSON is
     * left unanswered. Non-JSON text reports failure and is shown to the user as is.
     */
    public void  OnStatusCallback(String status){
        webDelegate.setLoadingBarType("0");
        if (isJson(status)) {
            try {
                JSONObject dataJson= new JSONObject(status);
                String orderStatus = dataJson.getString("order_status");
                if (orderStatus.toLowerCase().equals("success")) {
                    webDelegate.paymentSucess();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            webDelegate.paymentFailure();
            final AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage(status);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    /**
     * Works only with an Activity context and shows a non-cancelable dialog 80% of the screen wide
     * on its UI thread. Cancel closes the type-15 connection. Retry closes the dialog, disconnects
     * and reconnects the same deviceKeyCommand.
     */
    public void showBlueToothRetryDialog(final Context context) {
        try {

            if (context == null || !(context instanceof Activity))
                return;

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int width = ActivityUtil.getScreenWidth(context);

                    final CustomDialog.Builder builder = new CustomDialog.Builder(context);
                    builder.setCancelable(false)
                            .setViewLayout(R.layout.dialog_bluetooth_retry)
                            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setWidth((int) (width * 0.8))
                            .setTheme(R.style.Dialog)
                            .setClickListener(R.id.dialog_bluetooth_retry_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (deviceKeyCommand != null) {
                                        deviceKeyCommand.disconnect();
                                    }
                                    builder.dismissDialog();
                                }
                            })
                            .setClickListener(R.id.dialog_bluetooth_retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    builder.dismissDialog();
                                    if (deviceKeyCommand != null) {
                                        deviceKeyCommand.disconnect();
                                    }
                                    deviceKeyCommand.connect();
                                }
                            })
                            .create()
                            .show();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * getContext and getMainActivity both return this activity, for helpers that take the
     * BaseActivity view.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public WXEntryActivity getMainActivity() {
        return this;
    }
}
