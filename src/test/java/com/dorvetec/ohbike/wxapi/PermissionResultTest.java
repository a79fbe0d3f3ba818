/*
 * Tests how WXEntryActivity answers its permission requests, by request code. At start the map
 * asks for location (1008); changing the avatar asks 1001 for the gallery and 1000 for the camera.
 * A grant goes on to the gallery pick with request code 4. A denial shows an alert with the
 * matching permission text instead of the job: its negative button only closes it, and its
 * positive button opens the system Settings.
 */
package com.dorvetec.ohbike.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.provider.Settings;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.PageDriver;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Answers to WX's permission requests: granted, the job goes on; denied, the settings dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class PermissionResultTest {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    @Test
    public void aGrantedPermissionGoesOnWithItsJob() {
        PageDriver app = PageDriver.start();
        // The location request made at start is answered first, so the answer after
        // changeAvatarFromPhoto goes to the gallery's request.
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);   // the map's location, at start

        app.activity.changeAvatarFromPhoto();
        assertEquals(1001, shadowOf(app.activity).getLastRequestedPermission().requestCode);
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);

        ShadowActivity.IntentForResult gallery = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Request code 4 is the one the activity is expected to use for the gallery pick.
        assertEquals(4, gallery.requestCode);
    }

    @Test
    public void aDeniedPermissionShowsTheSettingsDialogInsteadOfTheJob() {
        PageDriver app = PageDriver.start();
        WXEntryActivity wx = app.activity;

        assertEquals(1008, shadowOf(wx).getLastRequestedPermission().requestCode);   // the map's, at start
        app.answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        AlertDialog location = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(wx.getString(R.string.android_location_permissions), shadowOf(location).getMessage().toString());
        location.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's dismissal is posted to the main looper, so the looper is idled before
        // isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(location.isShowing());

        wx.changeAvatarFromCamara();
        assertEquals(1000, shadowOf(wx).getLastRequestedPermission().requestCode);
        app.answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        AlertDialog camera = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(wx.getString(R.string.android_camera_permissions), shadowOf(camera).getMessage().toString());
        // The next started intent must not be an image capture, because a denial shows the dialog
        // instead of the camera.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(wx).getNextStartedActivityForResult().intent.getAction());
        camera.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button of the camera dialog leads to the system Settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(wx).getNextStartedActivity().getAction());
    }
}
