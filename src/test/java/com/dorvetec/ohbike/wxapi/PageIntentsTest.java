/*
 * Tests the intents started by the page's sharing, mail, phone and link bridge methods. Each
 * bridge call is followed by next(), which takes the next activity the shadow recorded, so every
 * assertion pairs with the call just before it. Shares are expected as a chooser wrapping a
 * text/plain ACTION_SEND, and shared() returns its text. assertIntent checks the other intents by
 * action and data URI. The last case goes through the web view's client: a link carrying
 * _target=_blank is handed to an ACTION_VIEW intent.
 */
package com.dorvetec.ohbike.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvetec.ohbike.PageDriver;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sharing, mail, phone and links: the page's data in the intent each one starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class PageIntentsTest {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    @Test
    public void shareMailPhoneAndLinksStartTheirIntentsWithThePagesData() throws Throwable {
        PageDriver app = PageDriver.start();
        WXEntryActivity wx = app.activity;

        // The base64 JSON holds title and text, and the shared text joins the title, the code and
        // the text with newlines: "Ride free\nCODE42\nJoin me".
        app.call("shareInvitingCodePage", "1", "CODE42", PageDriver.base64("{\"title\":\"Ride free\",\"text\":\"Join me\"}"));
        assertEquals("Ride free\nCODE42\nJoin me", shared(next(wx)));
        // With two plain arguments, the shared text is expected to be just the two joined by a
        // newline.
        app.call("shareToSNS", "Trip done", "12 km");
        assertEquals("Trip done\n12 km", shared(next(wx)));

        // The address arrives base64-encoded and leaves decoded, as a mailto: URI on
        // ACTION_SENDTO.
        app.call("sendEmailPact", PageDriver.base64("help@mail.test"));
        assertIntent(next(wx), Intent.ACTION_SENDTO, "mailto:help@mail.test");
        app.call("clickPhoneButton", "+35840123");
        assertIntent(next(wx), Intent.ACTION_DIAL, "tel:+35840123");
        app.call("clickManualButton", "https://manual.test/guide");
        assertIntent(next(wx), Intent.ACTION_VIEW, "https://manual.test/guide");
        app.call("advertisingJump", "https://ads.test/offer");
        assertIntent(next(wx), Intent.ACTION_VIEW, "https://ads.test/offer");
        // The checkout URL arrives base64-encoded and is opened decoded, with its query string
        // intact.
        app.call("joinPayapalPage", PageDriver.base64("https://pay.test/checkout?id=9"));
        assertIntent(next(wx), Intent.ACTION_VIEW, "https://pay.test/checkout?id=9");

        String link = "https://news.test/story?_target=_blank";
        // A true return means the web view does not load the link itself; instead the activity
        // starts the ACTION_VIEW intent checked next.
        assertTrue(PageDriver.shadowWeb(wx).getWebViewClient().shouldOverrideUrlLoading(PageDriver.webView(wx), link));
        assertIntent(next(wx), Intent.ACTION_VIEW, link);
    }

    private static Intent next(WXEntryActivity wx) {
        // getNextStartedActivity removes the oldest recorded intent from Robolectric's queue and
        // returns it, or null if none is left.
        return shadowOf(wx).getNextStartedActivity();
    }

    private static String shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // This is the typed getParcelableExtra overload, which reads the chooser's inner intent
        // without a cast.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void assertIntent(Intent intent, String action, String data) {
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }
}
