package com.dorvetec.ohbike.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.dorvetec.ohbike.PageDriver;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The page mode, set by WX's bridge methods and commands and by WebBridge's page names, is the one
 * value WX reads when a photo comes back: it decides which upload the page is asked to sign.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class PageModesTest {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    @Test
    public void thePageModeChoosesTheUploadAPhotoGoesTo() throws Throwable {
        PageDriver app = PageDriver.start();
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);   // the map's location, at start

        app.call("joinReportPage");
        assertEquals("uploadNormalImage", uploadAfterPhoto(app));
        app.activity.redicttoprofilepage();
        assertEquals("uploadAvatarImage", uploadAfterPhoto(app));
        app.call("pushPageNameDetail", "joinPage", PageDriver.base64("{\"page\":\"userLicenseInfoV2\"}"));
        assertEquals("uploadDrivingAvatarImage", uploadAfterPhoto(app));
        app.call("joinCampusCertificationPage");
        assertEquals("uploadCertificationNormalImage", uploadAfterPhoto(app));
        app.call("pushPageNameDetail", "joinPage", PageDriver.base64("{\"page\":\"reportBikeLock\"}"));
        assertEquals("uploadNormalImage", uploadAfterPhoto(app));
        app.activity.redicttomainpage();
        assertNull(uploadAfterPhoto(app));
    }

    /** The page asks for a camera picture; the name of the signed upload the page is then asked for. */
    private static String uploadAfterPhoto(PageDriver app) throws Throwable {
        WXEntryActivity wx = app.activity;
        PageDriver.PageWebView.loaded.clear();
        wx.changeAvatarFromCamara();
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        Intent camera = shadowOf(wx).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(wx).receiveResult(camera, Activity.RESULT_OK, new Intent());
        String call = app.pageCall("callH5Function('createSignature',");
        return call == null ? null : call.substring(call.lastIndexOf(",'") + 2, call.length() - 2);
    }
}
