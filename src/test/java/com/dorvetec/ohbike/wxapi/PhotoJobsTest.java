/*
 * Drives the activity's photo jobs end to end against the local vendor server from
 * VendorServerSupport. Identity documents, end-of-trip and motor photos use the in-app camera,
 * modelled by the Lens shadow. The issue report, avatar and certification use an outside camera or
 * gallery, which cameraApp and galleryApp imitate by writing a JPEG and returning a result. Each
 * picture is a solid-colour JPEG, so a stored or uploaded file is recognised by decoding it and
 * checking the centre colour. Every upload stops at a createSignature request to the page, which
 * the test reads with signatureAsked and answers with sign. start() resets the per-process camera
 * owner and document store before each app.
 */
package com.dorvetec.ohbike.wxapi;

import static com.dorvetec.ohbike.VendorServerSupport.await;
import static com.dorvetec.ohbike.VendorServerSupport.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;

import com.camera.CameraManager;
import com.camera.PictureCallbackHandler;
import com.dorvetec.ohbike.PageDriver;
import com.dorvetec.ohbike.VendorServerSupport;
import com.dorvetec.ohbike.data.DrivingLicenseStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import zendesk.support.Request;
import zendesk.support.Support;

/** Jobs 9-11: identity documents, the end-of-trip photo, the issue report and the avatar, started as the page starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageDriver.PageWebView.class, PhotoJobsTest.Lens.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    /**
     * The device camera: a picture is the JPEG the test puts in front of it, delivered on the main looper;
     * as on a device, it takes none while its preview is stopped (each picture stops it).
     */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        /**
         * Holds the JPEG that the next takePicture delivers; shoot() sets it just before each
         * command.
         */
        static byte[] scene;
        /** Another app holds the camera: opening and capturing fail as the camera service refuses. */
        static boolean busy;
        /**
         * The real Camera behind this shadow, handed to the picture callback as a device would
         * hand it.
         */
        @RealObject
        Camera real;

        @Implementation
        protected static Camera open(int cameraId) {
            // Throwing before the shadow opens anything leaves the camera closed, which the busy
            // test checks afterwards.
            if (busy) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A shot fails both while busy and whenever the preview is not running, so a flow that
            // shoots again without restarting the preview fails here as it would on a device.
            if (!isPreviewing() || busy) throw new RuntimeException("takePicture failed");
            byte[] data = scene;
            // The JPEG is copied into a local first so a later shoot() cannot change a picture
            // that is already posted. Posting to the main looper keeps delivery asynchronous, as
            // with a device callback.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(data, real));
        }
    }

    @Test
    public void identityDocumentsArePhotographedAndUploaded() throws Throwable {
        PageDriver app = start();
        app.call("scanLicenseReadyV3", "");
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        // Once the camera permission is granted, the page is told the camera view was added.
        assertNotNull(app.pageCall("callH5Function('cameraAddedV3')"));
        surfaceCreated(app);
        app.call("openFlashLightV3");
        // The flash mode is read from the camera the manager holds, through reflection, and must
        // be torch after openFlashLightV3.
        assertEquals("torch", openCamera().getParameters().getFlashMode());

        // The colours are indexed by slot - 1. Slot 3 is skipped, so its 0 is never used, and
        // slots 1, 2, 4, 5 and 6 get red, green, blue, yellow and magenta.
        int[] colors = {Color.RED, Color.GREEN, 0, Color.BLUE, Color.YELLOW, Color.MAGENTA};
        for (int slot : new int[]{1, 2, 4, 5, 6}) {
            app.call("scanLicenseTypeV3", slot);
            shoot(app, "scanLicensePhotoV3", colors[slot - 1]);
            app.call("scanLicenseSuccessV3");
        }
        // The face (6) was taken with the front camera.
        assertEquals(1, CameraManager.getInstance().cameraFacing);
        // The pictures are saved asynchronously, so the test waits until all five slots are in the
        // store.
        await("the five pictures saved", () -> DrivingLicenseStore.getInstance().images.size() == 5);
        // The document details go to the page as base64 JSON, and their city shows up again in the
        // signature params checked below.
        app.call("cardOrPassportType", PageDriver.base64(new JSONObject().put("identity_type", "IdentityCard")
                .put("phone_number", "+358401234567").put("address", "Mannerheimintie 1").put("zip_code", "00100")
                .put("city", "Helsinki").toString()));
        app.call("UploadLicenseImages");

        JSONObject asked = signatureAsked(app, "uploadDrivingImage");
        assertEquals("driver_verify", asked.getString("t"));
        assertEquals("Helsinki", asked.getString("city"));
        // The request's own params, plus a sign field, go back through sign, which lets the upload
        // continue.
        sign(app, "uploadDrivingImage", asked.put("sign", "page"));
        await("the upload's answer", () -> app.pageCall("callH5Function('getLicenseInfoV3')") != null);

        // The server's record of the request maps each form part under "stored" to a URL of the
        // file it kept. The parts below pair in order with slots 1, 2, 4, 5 and 6.
        JSONObject stored = lastRequest("driver_verify").getJSONObject("stored");
        String[] parts = {"front_image", "back_image", "identity_image", "identity_back_image", "live_photo"};
        int[] expected = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
        for (int i = 0; i < parts.length; i++) assertColor(parts[i], expected[i], fetch(stored.getString(parts[i])));
        // The store is expected to be emptied once the upload has succeeded.
        assertTrue(DrivingLicenseStore.getInstance().images.isEmpty());
    }

    @Test
    public void endOfTripPhotoIsTakenAndUploaded() throws Throwable {
        PageDriver app = start();
        // This order id is expected later as serial_no in the signature params.
        app.call("setOrderId", "SN1001");
        // Camera refused: the settings prompt, no preview; asked again and allowed, the job goes on.
        app.call("scanJourneyReady", "");
        app.answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        // A refused camera leaves no preview in place and sends no cameraAddedJourney to the page.
        assertNull(app.activity.cameraPreview);
        assertNull(app.pageCall("callH5Function('cameraAddedJourney')"));
        assertEquals(app.activity.getString(com.dorvetec.bleeperbike.R.string.android_camera_permissions),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        app.call("scanJourneyReady", "");
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertNotNull(app.pageCall("callH5Function('cameraAddedJourney')"));
        surfaceCreated(app);
        shoot(app, "scanPhotoJourney", Color.RED);
        // Once the shot is taken, the page is told to switch to its retake and confirm buttons.
        assertNotNull(app.pageCall("callH5Function('repalceButtonsJourney')"));
        app.call("scanSuccessJourney");
        // The preview's first callback is the picture handler; its savedFile is set once the JPEG
        // has been written.
        PictureCallbackHandler task = (PictureCallbackHandler) app.activity.cameraPreview.getCallback(0);
        await("the picture saved", () -> task.savedFile != null);
        app.call("uploadPictureConfirm");

        JSONObject asked = signatureAsked(app, "uploadEndOrderImage");
        assertEquals("SN1001", asked.getString("serial_no"));
        sign(app, "uploadEndOrderImage", asked.put("sign", "page"));
        await("the upload's answer", () -> app.pageCall("callH5Function('uploadSuccessJourney')") != null);
        // The uploaded parking photo is fetched from the server and must still be red.
        assertColor("parking photo", Color.RED, fetch(lastRequest("order_picture_upload").getJSONObject("stored").getString("file")));
    }

    @Test
    public void issueReportAndAvatarUploadTheirPictures() throws Throwable {
        PageDriver app = start();
        // Issue report: a camera picture goes to the support desk, then the report names it.
        app.call("joinReportPage");
        // B101 is the bike's code; the page expects it back as the third argument of
        // setUploadImageUrl.
        app.call("getUploadImageUrl", "B101");
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        cameraApp(app, Color.RED);
        sign(app, "uploadNormalImage", signatureAsked(app, "uploadNormalImage").put("sign", "page"));
        await("the picture's key", () -> app.pageCall("callH5Function('setUploadImageUrl'") != null);
        // shown[1] is the uploaded picture's key, which the report then lists in its urlList.
        String[] shown = args(app.pageCall("callH5Function('setUploadImageUrl'"));
        assertEquals("B101", shown[2]);
        JSONObject report = new JSONObject().put("urlList", new JSONArray().put(shown[1])).put("type", "reportBike")
                .put("qrCode", "B101").put("remark", "flat tyre");
        app.call("reportBikeIssueSubmit", PageDriver.base64(report.toString()));
        await("the report's answer", () -> app.pageCall("callH5Function('showReportTips')") != null);
        List<Request> tickets = Support.INSTANCE.provider().requestProvider().getRequests();
        // The report's ticket is taken as the newest request the support provider holds.
        Request ticket = tickets.get(tickets.size() - 1);
        assertTrue(ticket.getDescription().contains("flat tyre"));
        // The attachment's bytes must decode to the red picture the camera app wrote.
        assertColor("report picture", Color.RED, ticket.getAttachments().get(0).getContent());

        // Avatar from the gallery (code 10).
        app.call("pushPageNameDetail", "joinPage", PageDriver.base64("{\"page\":\"profile\"}"));
        app.activity.changeAvatarFromPhoto();
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        galleryApp(app, Color.GREEN);
        sign(app, "uploadAvatarImage", signatureAsked(app, "uploadAvatarImage").put("sign", "page"));
        await("the avatar's answer", () -> app.pageCall("userChangeAvatarCompleted(") != null);
        assertColor("avatar", Color.GREEN, fetch(lastRequest("update").getJSONObject("stored").getString("file")));

        // Certification picture from the camera (code 23): the page gets its URL.
        app.call("joinCampusCertificationPage");
        app.call("getUploadCertificationImageUrl", "C7");
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        cameraApp(app, Color.BLUE);
        sign(app, "uploadCertificationNormalImage", signatureAsked(app, "uploadCertificationNormalImage").put("sign", "page"));
        await("the certification URL", () -> app.pageCall("callH5Function('setUploadCertificationImageUrl'") != null);
        String[] certification = args(app.pageCall("callH5Function('setUploadCertificationImageUrl'"));
        assertEquals("C7", certification[2]);
        // The URL given to the page serves the blue picture.
        assertColor("certification", Color.BLUE, fetch(certification[1]));
    }

    @Test
    public void passportAndIdentityCardExcludeEachOtherAndARetakeKeepsTheNewShot() throws Throwable {
        PageDriver app = start();
        app.call("scanLicenseReadyV3", "");
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        surfaceCreated(app);
        // The store's map is keyed by slot number as a string and changes as slots are kept, so it
        // is read again after each step.
        java.util.Map<String, File> images = DrivingLicenseStore.getInstance().images;
        keep(app, 4, Color.BLUE);
        keep(app, 5, Color.YELLOW);
        // Keeping slot 3 drops slots 4 and 5, so only "[3]" is left.
        keep(app, 3, Color.CYAN);
        assertEquals("[3]", images.keySet().toString());
        // Keeping slot 4 in turn drops slot 3.
        keep(app, 4, Color.BLUE);
        assertEquals("[4]", images.keySet().toString());

        // Retake of the licence front: the first shot is discarded, the second kept.
        app.call("scanLicenseTypeV3", 1);
        shoot(app, "scanLicensePhotoV3", Color.RED);
        // The recall discards the red shot before the green one is taken.
        app.call("recallLicensePreviewV3");
        shoot(app, "scanLicensePhotoV3", Color.GREEN);
        app.call("scanLicenseSuccessV3");
        await("the kept shot", () -> images.get("1") != null);
        // The kept file is read straight from disk and must be green, not the discarded red.
        assertColor("licence front", Color.GREEN, java.nio.file.Files.readAllBytes(images.get("1").toPath()));
    }

    /** The camera busy for a moment: a shot it refuses, then a switch to the face camera it refuses; the user goes on. */
    @Test
    public void aBusyCameraRefusesAShotOrASwitchAndThenWorksAgain() throws Throwable {
        PageDriver app = start();
        app.call("scanLicenseReadyV3", "");
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        surfaceCreated(app);
        Lens.busy = true;
        // With the camera busy, the shot is refused; keep() then shows the next shot succeeds.
        shoot(app, "scanLicensePhotoV3", Color.RED);
        Lens.busy = false;
        keep(app, 1, Color.RED);

        Lens.busy = true;
        // Slot 6 needs the front camera; while busy, opening it fails and the manager is left
        // closed.
        app.call("scanLicenseTypeV3", 6);
        Lens.busy = false;
        assertFalse(CameraManager.getInstance().isOpen());
        // A new surface opens the camera again, and keeping slot 2 shows the job goes on.
        surfaceCreated(app);   // as when the screen comes back
        keep(app, 2, Color.GREEN);
    }

    @Test
    public void motorPhotoWithNoTripReachesTheFailureCode() throws Throwable {
        PageDriver app = start();
        app.call("scanMotorReady");
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        // The motor job starts its own camera view, just as the journey job does.
        assertNotNull(app.pageCall("callH5Function('cameraAddedMotor')"));
        surfaceCreated(app);
        shoot(app, "scanPhotoMotor", Color.RED);
        app.call("scanSuccessMotor");
        // Saving starts the motor upload by itself; with no trip the server refuses it (code 32).
        JSONObject asked = signatureAsked(app, "uploadMotorEndOrderImage");
        sign(app, "uploadMotorEndOrderImage", asked.put("sign", "page"));
        await("the failure on the page", () -> app.pageCall("callH5Function('uploadFailMotor')") != null);
        // A failed upload must not report success as well.
        assertNull(app.pageCall("callH5Function('uploadSuccessMotor')"));
    }

    // ------------------------------------------------------------------ the page's, the user's and the device's parts

    private static PageDriver start() throws Exception {
        // The static flag outlives a test, so it is reset here in case a test ended while busy.
        Lens.busy = false;
        // Camera index 0 is registered as the back camera and index 1 as the front camera; the
        // identity test expects index 1 for the face.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // One camera owner and one document set per process, as on a device.
        Field instance = CameraManager.class.getDeclaredField("instance");
        // Clearing the singleton field makes this test's app create a new CameraManager instead of
        // reusing the previous one's.
        instance.setAccessible(true);
        instance.set(null, null);
        // The document store is emptied so slots saved in one test are not counted in the next.
        DrivingLicenseStore.getInstance().reset();
        PageDriver.gpsFix(60.17, 24.94);
        PageDriver app = VendorServerSupport.startApp();
        // The location asked for at start is answered, so later answers go to the camera's or
        // gallery's requests.
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);   // the map's location, at start
        return app;
    }

    /** The window system creates the preview's surface. */
    private static void surfaceCreated(PageDriver app) {
        // Pending main-looper work runs first so the activity's SurfaceView is already in the root
        // layout.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < app.activity.rootLayout.getChildCount(); i++) {
            View child = app.activity.rootLayout.getChildAt(i);
            if (!(child instanceof SurfaceView)) continue;
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(child)).getFakeSurfaceHolder();
            // The callbacks are copied first, because a callback may change the holder's list
            // while the loop goes over it.
            for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        }
        assertTrue(CameraManager.getInstance().isOpen());
    }

    private static Camera openCamera() throws Exception {
        // The manager's camera is private, so it is read through reflection.
        Field camera = CameraManager.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(CameraManager.getInstance());
    }

    private static void shoot(PageDriver app, String command, int color) throws Throwable {
        // The JPEG has to be in place before the command, because Lens reads it when takePicture
        // runs.
        Lens.scene = jpeg(color);
        app.call(command);
    }

    private static void keep(PageDriver app, int slot, int color) throws Throwable {
        app.call("scanLicenseTypeV3", slot);
        shoot(app, "scanLicensePhotoV3", color);
        app.call("scanLicenseSuccessV3");
        // The slot number becomes a string key, such as 2 becoming "2", to match the store's map.
        await("slot " + slot + " saved", () -> DrivingLicenseStore.getInstance().images.get(String.valueOf(slot)) != null);
    }

    /** The system camera app: writes its picture where it was asked to and returns. */
    private static void cameraApp(PageDriver app, int color) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The picture goes to the output URI the activity passed with its capture intent.
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The FileProvider URI (paths res/xml/camera_image_paths.xml) names a file of the CameraImage folder.
        File file = new File(new File(app.activity.getFilesDir().getParentFile(), "CameraImage"), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(color));
        }
        // No data intent is returned, because the picture is already at the output the activity
        // chose.
        shadowOf(app.activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    /** The gallery: returns a picture it holds. */
    private static void galleryApp(PageDriver app, int color) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        File picture = new File(app.activity.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg(color));
        }
        // The gallery answers with a file URI for the picture in the cache directory.
        shadowOf(app.activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
    }

    /** The params of the page's createSignature(Base64) request for the callback, once it comes. */
    private static JSONObject signatureAsked(PageDriver app, String callback) throws Exception {
        // The single-element array lets the lambda record the match.
        String[] found = new String[1];
        await("createSignature for " + callback, () -> {
            for (String call : app.pageCalls()) {
                // The loop does not stop at a match, so the last matching call, the newest, is
                // kept.
                if (call.startsWith("callH5Function('createSignature") && call.endsWith("','" + callback + "')")) found[0] = call;
            }
            return found[0] != null;
        });
        String[] args = args(found[0]);
        // The Base64 variant carries its params encoded and is decoded first; otherwise the second
        // argument is taken as JSON as it stands.
        String params = args[0].equals("createSignatureBase64")
                ? new String(android.util.Base64.decode(args[1], android.util.Base64.DEFAULT)) : args[1];
        return new JSONObject(params);
    }

    private static String[] args(String call) {
        // The prefix and the closing "')" are trimmed, then the rest is split on "','". For
        // example, callH5Function('setUploadImageUrl','k','B101') gives [setUploadImageUrl, k,
        // B101].
        return call.substring("callH5Function('".length(), call.length() - 2).split("','");
    }

    private static JSONObject lastRequest(String t) throws Exception {
        JSONArray all = VendorServerSupport.requests();
        // The search runs newest first, so a repeated request type returns its latest instance.
        for (int i = all.length() - 1; i >= 0; i--) {
            if (t.equals(all.getJSONObject(i).getJSONObject("params").optString("t"))) return all.getJSONObject(i);
        }
        throw new AssertionError("no " + t + " request");
    }

    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 is lossy, which is why assertColor allows a margin on each channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void assertColor(String what, int expected, byte[] jpeg) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(what + " is no picture", bitmap);
        // The centre pixel is least touched by JPEG's block edges.
        int got = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel may be off by less than 40. For an expected red of (255,0,0), a pixel of
        // (250,4,1) passes, while (200,0,0) does not.
        boolean near = Math.abs(Color.red(got) - Color.red(expected)) < 40 && Math.abs(Color.green(got) - Color.green(expected)) < 40
                && Math.abs(Color.blue(got) - Color.blue(expected)) < 40;
        assertTrue(what + ": " + Integer.toHexString(got), near);
    }
}
