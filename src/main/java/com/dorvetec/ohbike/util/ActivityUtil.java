package com.dorvetec.ohbike.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.ohbikewebview.jsbridge.WebViewJsBridge;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import zendesk.support.guide.HelpCenterActivity;

/**
 * General helpers: intents the page asks for, dialogs, screen sizes, bitmaps, time, the boolean
 * feature flags in the string resources, and the cipher of the 16-byte BLE lock frames.
 */
public class ActivityUtil {

    private static long lastIntervalTime;

    // ---------------------------------------------------------------- feature flags

    /** Reads a boolean-ish string resource ("true"/"1"/"yes" are on); a missing one is off. */
    public static boolean isFeatureOn(Context context, int resId) {
        try {
            String value = context.getString(resId).trim();
            return value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes");
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- intents

    /** Opens the address in the browser (or the app that handles it). */
    public static void openUrl(Context context, String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(context, intent);
    }

    /** Opens this app's page in the system settings (to grant a permission by hand). */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        startActivity(activity, intent);
    }

    /** Opens the mail app on a message to the address (or mailto: address) given. */
    public static void sendEmail(Activity activity, String address) {
        if (address == null) {
            return;
        }
        String mailto = address.startsWith("mailto:") ? address : "mailto:" + address.trim();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto));
        startActivity(activity, intent);
    }

    /** Opens the dialler with the number filled in. */
    public static void callPhone(Context context, String phoneNumber) {
        if (phoneNumber == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.trim()));
        startActivity(context, intent);
    }

    /**
     * Without the location permission: the app's settings page; with location turned off: the
     * system location settings.
     */
    public static void checkLocationSettings(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            startActivity(context, intent);
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            startActivity(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /** Opens the support screen for the ticket a push message names. */
    public static void openTicketPage(Activity activity, String ticketNumber, String[] info) {
        Intent intent = new Intent(activity, HelpCenterActivity.class);
        intent.putExtra("ticketNumber", ticketNumber);
        intent.putExtra("ticketInfo", info);
        startActivity(activity, intent);
    }

    private static void openStorePage(Context context) {
        String pkg = context.getPackageName();
        try {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
            if (!(context instanceof Activity)) {
                market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- dialogs

    /**
     * Asks the user to rate the app: "rate" opens the app's store page; either answer tells the
     * page that the rating box is done.
     */
    public static void showRatingBox(final Context context, final WebViewJsBridge webDelegate) {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.rate_app_message))
                        .setPositiveButton(context.getString(R.string.rate_app), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openStorePage(context);
                                webDelegate.userGiveMarksCompleted();
                            }
                        })
                        .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                webDelegate.userGiveMarksCompleted();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The server's update notice (update_type): 2 must update (the dialog cannot be left), any
     * other non-zero value may. "update" opens the app's store page.
     */
    public static void showUpdateDialog(final Activity activity, final int updateType, final String message) {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                final boolean forced = updateType == 2;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(!forced)
                        .setPositiveButton(activity.getString(R.string.update), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openStorePage(activity);
                            }
                        });
                if (!forced) {
                    builder.setNegativeButton(activity.getString(R.string.cancel), null);
                }
                builder.show();
            }
        });
    }

    // ---------------------------------------------------------------- screen, time, numbers

    public static int getScreenWidth(Context context) {
        return DisplayUtil.getRealMetrics(context).widthPixels;
    }

    /** The local time as "yyyy-MM-dd HH:mm:ss". */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** a / b rounded half-up to scale decimals. */
    public static float divideToFloat(long a, long b, int scale) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * True when at least ms milliseconds have passed since the last time this answered true
     * (a guard against repeated taps and repeated page messages).
     */
    public static synchronized boolean isIntervalElapsed(long ms) {
        long now = System.currentTimeMillis();
        if (now - lastIntervalTime < ms) {
            return false;
        }
        lastIntervalTime = now;
        return true;
    }

    // ---------------------------------------------------------------- bitmaps

    /**
     * Decodes a camera JPEG at about the screen's size, turned upright (portrait) when the
     * picture came out landscape.
     */
    public static Bitmap decodeBitmap(Context context, byte[] jpeg) {
        DisplayMetrics metrics = DisplayUtil.getRealMetrics(context);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = decodeSampledBitmap(jpeg, longSide, shortSide);
        if (bitmap == null) {
            bitmap = decodeSampledBitmap(jpeg, shortSide, longSide);
        }
        if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    /** Decodes an image file at no more than about maxW x maxH; null when it cannot be read. */
    public static Bitmap decodeBitmap(String path, int maxW, int maxH) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxW, maxH);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Decodes image bytes at no more than about w x h; null when they cannot be read. */
    public static Bitmap decodeSampledBitmap(byte[] data, int w, int h) {
        if (data == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, w, h);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int sampleSize(int width, int height, int maxW, int maxH) {
        int sample = 1;
        if (maxW <= 0 || maxH <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxW && height / (sample * 2) >= maxH) {
            sample *= 2;
        }
        return sample;
    }

    // ---------------------------------------------------------------- BLE frames

    /** AES (ECB, no padding) of a 16-byte frame with the 16-byte key; null on failure. */
    public static byte[] encrypt(byte[] data, byte[] key) {
        return aes(Cipher.ENCRYPT_MODE, data, key);
    }

    /** The inverse of encrypt; null on failure. */
    public static byte[] decrypt(byte[] data, byte[] key) {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The bytes as upper-case hex digits without separators ("" for null). */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append("0123456789ABCDEF".charAt((b >> 4) & 15));
            sb.append("0123456789ABCDEF".charAt(b & 15));
        }
        return sb.toString();
    }
}
