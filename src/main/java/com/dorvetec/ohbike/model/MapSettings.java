package com.dorvetec.ohbike.model;

import com.dorvetec.ohbike.data.LoginConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's server settings: the header values sent with every request (sk, app version, device
 * model), the app key from the page (sent as ak), the trip state and the page's bar size and touch
 * scale, and (static sharedHandler) the server addresses.
 */
public class MapSettings {

    public static final UrlHandler sharedHandler = new UrlHandler();

    public String sk = "";
    public String appVersion = "";
    public String deviceModel = "";
    public String appKey = "";
    public Map<String, String> extras = new HashMap<>();

    // 订单状态: 0 没有进行中的订单
    public int state;

    // 页面顶栏高度 (像素) 与页面/屏幕比例 (topbarheight)
    public int topBarHeight;
    public float touchScaleY;
    public float touchScaleX;

    /** True when no trip is in progress. */
    public boolean isEnabled() {
        return state == 0;
    }

    /**
     * The server addresses of the signed requests. usePreRelease() switches them to the
     * pre-release servers (changeToTestServer).
     */
    public static class UrlHandler {
        private static final String HOST = "https://api.vendor.example";
        private static final String PRE_HOST = "https://pre-api.vendor.example";

        public String superUrl;
        public String throwUrl;
        public String dataUrl;
        public String nativeUrl;
        public String publicUrl;
        public String returnUrl;
        public String postUrl;
        public String uploadUrl;
        public String pictureUrl;
        public String defaultUrl;
        public String orderUrl;
        public String vantaaUrl;
        public String rolanUrl;

        UrlHandler() {
            setHost(HOST, "https://vantaa-api.vendor.example", "https://rolan-api.vendor.example");
        }

        public void usePreRelease() {
            LoginConfig.usePreEnvironment = true;
            setHost(PRE_HOST, "https://pre-vantaa-api.vendor.example", "https://pre-rolan-api.vendor.example");
        }

        private void setHost(String host, String vantaaHost, String rolanHost) {
            superUrl = host + "/api/super";
            throwUrl = host + "/api/throw";
            dataUrl = host + "/api/data";
            nativeUrl = host + "/api/native";
            publicUrl = host + "/api/public";
            returnUrl = host + "/api/return";
            postUrl = host + "/api/post";
            uploadUrl = host + "/api/upload";
            pictureUrl = host + "/api/picture";
            defaultUrl = host + "/api/default";
            orderUrl = host + "/api/order";
            vantaaUrl = vantaaHost + "/api/super";
            rolanUrl = rolanHost + "/api/super";
        }
    }
}
