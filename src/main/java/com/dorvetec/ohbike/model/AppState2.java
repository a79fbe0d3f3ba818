package com.dorvetec.ohbike.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.dorvetec.bleeperbike.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's shared state holders. config.AppSession names two of them again (lockState is
 * bleLockInfo, appInfo is appInfo): the same objects.
 */
public class AppState2 {

    // 当前用户; null 时 WXEntryActivity 回到启动页 (SplashActivity 读出已存的用户后设置)
    public static UserInfo userInfo;

    public static final AppInfo appInfo = new AppInfo();
    public static final MapSettings mapSettings = new MapSettings();
    public static final PaymentInfo paymentInfo = new PaymentInfo();
    public static final BleLockInfo bleLockInfo = new BleLockInfo();
    public static final UserState userState = new UserState();
    public static final DeviceInfo deviceInfo = new DeviceInfo();
    public static final Session session = new Session();
    public static final CurrentOrder currentOrder = new CurrentOrder();

    /**
     * Fills what comes from the installed app and the device: the app name (R.string.app_name),
     * the app version (mapSettings.appVersion), the device model (mapSettings.deviceModel), the device id
     * and the page's pixel scale. Called where the app starts.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appInfo.appName = app.getString(R.string.app_name);
        try {
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            if (packageInfo.versionName != null) {
                mapSettings.appVersion = packageInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapSettings.deviceModel = Build.MODEL;
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            appInfo.deviceId = androidId;
        }
        deviceInfo.deviceCode = Build.DEVICE;
        appInfo.pixelScale = app.getResources().getDisplayMetrics().density;
    }

    public static class UserInfo {
        public String userToken = "";
        private String nickName = "";
        public String email = "";
        public String chosenArea = "";
        public String orderId = "";
        public String clientId = "";
        public String regionId = "";
        public String plateNumber = "";
        public String simId;
        public int userId;
        public int checkBoxState;
        // Zendesk custom field ids by detail name
        public Map<String, Long> zendeskFields = new HashMap<>();

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    public static class AppInfo {
        public String appName = "";
        public String deviceId = "";
        public String channel = "";
        public String sessionId = "";
        // 页面面板高度换算成像素
        public float panelOffset;
        public float pixelScale = 1f;
        // 锁的电量 (BLE 答复)
        public int power;

        /** True when no trip is in progress (the map then loads and shows the vehicle lists). */
        public boolean isFeatureOn() {
            return mapSettings.isEnabled();
        }
    }

    // 用户所在区域状态: 1 区域内, 0 路线内, 2 区域外
    public static class UserState {
        public int currentState;
        public int previousState;
        public int newState;
    }

    public static class DeviceInfo {
        public String deviceCode = "";
    }

    public static class Session {
        public int code;
    }

    public static class CurrentOrder {
        public String account;
    }

    /**
     * The lock of the current trip. BleLockController reads it as AppSession.lockState.
     */
    public static class BleLockInfo {
        public String bleMacAddress;
        public int lockType;
        public int commandType;
        // 开锁密码
        public String password = "";
        // 订单号补零到 26 位
        public String keyHex;
        // 加解密 16 字节帧的密钥
        public String encryptKey = "";
        public byte[] token;
        public String lockToken = "";
        public String beamId;

        /**
         * Stores the lock id and the Bluetooth address it names: twelve hex digits become
         * "AA:BB:CC:DD:EE:FF"; any other form is kept upper-cased.
         */
        public void setLockId(String lockId) {
            if (lockId == null) {
                bleMacAddress = null;
                return;
            }
            String hex = lockId.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.US);
            if (hex.length() == 12) {
                StringBuilder mac = new StringBuilder(17);
                for (int i = 0; i < 12; i += 2) {
                    if (i > 0) {
                        mac.append(':');
                    }
                    mac.append(hex, i, i + 2);
                }
                bleMacAddress = mac.toString();
            } else {
                bleMacAddress = lockId.toUpperCase(Locale.US);
            }
        }

        // 锁类型决定连接后发哪些命令 (5: 读 beam id, 10: 带 key 开锁)
        public void applyLockType(int lockType) {
            this.lockType = lockType;
            this.commandType = lockType;
        }

        /**
         * Takes the decrypted token reply (06 02 len token...): the four token bytes follow the
         * length byte. lockToken is the same token as hex text for the page.
         */
        public void setToken(byte[] reply) {
            if (reply == null || reply.length < 7) {
                return;
            }
            token = Arrays.copyOfRange(reply, 3, 7);
            StringBuilder sb = new StringBuilder(token.length * 2);
            for (byte b : token) {
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            lockToken = sb.toString();
        }
    }
}
