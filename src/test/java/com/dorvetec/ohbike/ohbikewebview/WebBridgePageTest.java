/*
 * Checks bridge commands that store page data or open native dialogs, each sent through
 * PageDriver.call. The language test reads the stored strings back from
 * AppState2.mapSettings.extras. The dialog test runs three commands in order and checks each
 * against the latest dialog Robolectric recorded, so each dialog must be handled before the next
 * command.
 */
package com.dorvetec.ohbike.ohbikewebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.viewpager.widget.ViewPager;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.PageDriver;
import com.dorvetec.ohbike.activity.PromoDialog;
import com.dorvetec.ohbike.model.AppState2;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Commands WX leaves to WebBridge.handleNativeAction: the page's strings and native dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class WebBridgePageTest {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    @Test
    public void setNativeLanguageStoresThePagesStrings() throws Throwable {
        // Arguments are base64-encoded JSON, as the page sends them.
        PageDriver.start().call("setNativeLanguage", PageDriver.base64("{\"ok\":\"Valmis\",\"cancel\":\"Peru\"}"));

        assertEquals("Valmis", AppState2.mapSettings.extras.get("ok"));
        assertEquals("Peru", AppState2.mapSettings.extras.get("cancel"));
    }

    @Test
    public void notificationTutorialAndRatingBoxAreShown() throws Throwable {
        PageDriver app = PageDriver.start();

        app.call("setNotification", "Maintenance", "Service pauses at 2 am");
        // Title and body are joined with a newline into one alert message.
        assertEquals("Maintenance\nService pauses at 2 am",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        app.call("openTutorial");
        PromoDialog tutorial = (PromoDialog) ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        // The tutorial's pager has exactly three pages.
        assertEquals(3, ((ViewPager) tutorial.findViewById(R.id.promoPager)).getAdapter().getCount());
        tutorial.findViewById(R.id.promoCloseButton).performClick();
        // The close button dismisses the tutorial before the rating box is opened.
        assertFalse(tutorial.isShowing());

        app.call("showGiveMarksBox");
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.activity.getString(R.string.rate_app_message), shadowOf(rating).getMessage().toString());
        rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs work posted by the button click before the page call is
        // checked.
        ShadowLooper.idleMainLooper();
        // Pressing the negative button still tells the page the rating step is done.
        assertNotNull(app.pageCall("callH5Function('userGiveMarksCompleted')"));
    }
}
