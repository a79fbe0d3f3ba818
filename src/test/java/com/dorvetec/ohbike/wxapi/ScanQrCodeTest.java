/*
 * Drives the app through QR scanning on a simulated device. Each test starts a fresh app and
 * answers the location dialog, then has the page ask for the scanner and answers the camera
 * dialog. Codes are fed in as synthetic NV21 preview frames on the scanner's camera, and the main
 * looper is idled so the decode result reaches the page. The tests then check which call reached
 * the page, whether the scanner view left the window and whether its camera was released.
 */
package com.dorvetec.ohbike.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.ViewGroup;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.PageDriver;
import com.dorvetec.ohbike.ohbikewebview.WebBridge;
import com.dorvetec.ohbike.util.PermissionUtils2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Job 6: the page opens the QR scanner, the camera sees a bike's code, the page gets the bike id. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class ScanQrCodeTest {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    @Test
    public void aScannedCodeUrlGoesToThePageAsTheBikeIdAndTheScannerStops() throws Throwable {
        PageDriver app = start();
        app.call("leaveReportPage");
        ZXingView scanner = openScanner(app, PackageManager.PERMISSION_GRANTED);
        ViewGroup root = app.activity.findViewById(R.id.root_layout);
        assertSame(root, scanner.getParent());
        // A lower child index means the scanner is drawn beneath the web view, so the page stays
        // above the camera preview.
        assertTrue(root.indexOfChild(scanner) < root.indexOfChild(PageDriver.webView(app.activity)));
        // pageCall is given the start of a call and answers the full call the app made to the
        // page, or null when there was none.
        assertEquals("callH5Function('cameraAdded')", app.pageCall("callH5Function('cameraAdded'"));

        Camera camera = camera(scanner);
        // The scanner applies a flash mode only when the camera lists it as supported, or when the
        // list is null, so torch and off must be listed for the next two checks to pass.
        shadowOf(camera.getParameters()).setSupportedFlashModes("auto", "on", "off", "torch");
        app.call("openFlashLight");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        app.call("closeFlashLight");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // The code holds a URL, and only the value of its x parameter, B1234, reaches the page as
        // the bike id.
        shadowOf(camera).invokePreviewCallback(frame("https://go.example/bike?x=B1234"));
        // Idling the main looper runs any work the decode posted before the page call is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("showOpenAction('B1234')", app.pageCall("showOpenAction"));
        // A successful scan takes the scanner out of the window and releases its camera without
        // the page asking.
        assertNull(scanner.getParent());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void onTheReportPageAPlainCodeIsSentWhole() throws Throwable {
        PageDriver app = start();
        app.call("joinReportPage");
        // On the report page, the order id given through getBikeId goes back to the page together
        // with the scanned code.
        app.call("getBikeId", "order7");
        ZXingView scanner = openScanner(app, PackageManager.PERMISSION_GRANTED);
        // B777 is not a URL, so the whole text is the bike id.
        shadowOf(camera(scanner)).invokePreviewCallback(frame("B777"));
        ShadowLooper.idleMainLooper();
        assertEquals("callH5Function('setBikeId','B777','order7')", app.pageCall("callH5Function('setBikeId'"));
        app.call("leaveReportPage");
    }

    @Test
    public void aFrameWithoutACodeKeepsScanningUntilThePageClosesTheScanner() throws Throwable {
        PageDriver app = start();
        ZXingView scanner = openScanner(app, PackageManager.PERMISSION_GRANTED);
        Camera camera = camera(scanner);
        // A blank white frame decodes to nothing, so the scanner only asks for the next frame and
        // keeps the camera open.
        shadowOf(camera).invokePreviewCallback(frame(null));
        ShadowLooper.idleMainLooper();
        assertNull(app.pageCall("showOpenAction"));
        assertNull(app.pageCall("callH5Function('setBikeId'"));
        assertSame(scanner, app.activity.findViewById(R.id.zxingview));
        assertFalse(shadowOf(camera).isReleased());

        // Here only the page closing the scanner removes it and releases the camera.
        app.call("scanQrCodeClose");
        assertEquals("callH5Function('cameraRemoved')", app.pageCall("callH5Function('cameraRemoved'"));
        assertNull(scanner.getParent());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void withTheCameraDeniedNoScannerOpensAndTheUserIsSentToTheSettings() throws Throwable {
        PageDriver app = start();
        // With the camera refused, no scanner view is added, so the lookup in openScanner answers
        // null.
        assertNull(openScanner(app, PackageManager.PERMISSION_DENIED));
        assertNull(app.pageCall("callH5Function('cameraAdded'"));
        // PermissionUtils2 keeps the dialog it shows in a private static field, read here by
        // reflection.
        Field cached = PermissionUtils2.class.getDeclaredField("permissionDialog");
        cached.setAccessible(true);
        AlertDialog dialog = (AlertDialog) cached.get(null);
        assertTrue(dialog.isShowing());
        assertEquals(app.activity.getString(R.string.android_camera_permissions), shadowOf(dialog).getMessage());
    }

    /**
     * A new app (WebBridge keeps its first host for good: one WXEntryActivity per process on a device). A user
     * answers a permission dialog it opens at start (location) before anything else, as the dialog is modal.
     */
    private static PageDriver start() throws Exception {
        // Clearing WebBridge's static instance lets the new activity become its host, as it would
        // in a fresh process.
        field(WebBridge.class, "instance").set(null, null);
        // The GPS fix is in place before the app starts and asks for location.
        PageDriver.gpsFix(60.17, 24.94);
        PageDriver app = PageDriver.start();
        // The location dialog opened at start is answered first, so later calls to
        // answerPermissionDialog find only the camera request.
        answerPermissionDialog(app, PackageManager.PERMISSION_GRANTED);
        return app;
    }

    /** The page asks for the scanner, the user answers the camera dialog: the scanner in the window, if any. */
    private static ZXingView openScanner(PageDriver app, int answer) throws Throwable {
        // scanQrCodeReady makes the app ask for the camera permission before any scanner view
        // exists.
        app.call("scanQrCodeReady");
        String[] asked = answerPermissionDialog(app, answer);
        // 1005 is the request code the activity used for this permission request.
        assertEquals(1005, shadowOf(app.activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked));
        // Null when the permission was denied and no scanner was added.
        return app.activity.findViewById(R.id.zxingview);
    }

    /** Android's permission dialog answered, its result delivered as Android does; the permissions asked, or null. */
    private static String[] answerPermissionDialog(PageDriver app, int answer) {
        ShadowActivity activity = shadowOf(app.activity);
        // Each started activity is consumed from the queue, and ones that are not Android's
        // permission request are skipped and lost.
        for (IntentForResult started; (started = activity.getNextStartedActivityForResult()) != null; ) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction())) continue;
            String[] names = started.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] results = new int[names.length];
            Arrays.fill(results, answer);
            // Granting in the shadow application keeps later permission checks in line with the
            // delivered result, while a denial leaves them unchanged.
            if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app.activity.getApplication()).grantPermissions(names);
            // The reply carries the names and results under the extras Android itself uses, so the
            // activity handles it as the system's own answer.
            activity.receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            // Idled so that work the answer posted has run before the caller looks at the window.
            ShadowLooper.idleMainLooper();
            return names;
        }
        // Null when no permission request was started.
        return null;
    }

    private static Camera camera(ZXingView scanner) throws Exception {
        // QRCodeView keeps its camera in the protected field mCamera and offers no getter, so the
        // field is read by reflection.
        return (Camera) field(QRCodeView.class, "mCamera").get(scanner);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A 640x480 NV21 preview frame (the camera's default size): white, with the text's QR code when given. */
    private static byte[] frame(String text) throws Exception {
        int width = 640, height = 480;
        // NV21 is a full-size luminance plane followed by interleaved chroma at a quarter of that
        // size: 640*480 = 307200 bytes plus half again, 460800 in all.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Luminance 0xFF makes the frame white, and chroma 0x80 keeps it free of colour.
        Arrays.fill(nv21, 0, width * height, (byte) 0xFF);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // The 300x300 code is centred in the luminance plane: (640-300)/2 = 170 across and
            // (480-300)/2 = 90 down. Only dark modules are written, as 0, and light ones keep the
            // white background.
            for (int y = 0; y < code.getHeight(); y++)
                for (int x = 0; x < code.getWidth(); x++)
                    if (code.get(x, y)) nv21[(y + 90) * width + x + 170] = 0;
        }
        return nv21;
    }
}
