/*
 * Starts the app through VendorServerSupport, sends the page calls that set up support and checks
 * the state left in the Zendesk SDK singletons: the identity, the activities started, the chat
 * visitor and the messages sent, and the support requests. Waits go through
 * VendorServerSupport.await, which runs the main looper for up to 10 s until the condition holds.
 */
package com.dorvetec.ohbike.data.zendesk;

import static com.dorvetec.ohbike.VendorServerSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvetec.ohbike.PageDriver;
import com.dorvetec.ohbike.VendorServerSupport;
import com.dorvetec.ohbike.model.AppState2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import zendesk.chat.Chat;
import zendesk.chat.ChatProvider;
import zendesk.chat.VisitorInfo;
import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;
import zendesk.messaging.MessagingActivity;
import zendesk.support.Request;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;

/** Support as the page starts it: setAkAndUkToNative, clickReportButton, clickLiveChatButton, an issue ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class SupportTest {
    /**
     * Ends the app after each test, so nothing it posted runs in the next test.
     */
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    private static String jwt() {
        // The expected JWT identifier is base64 of this exact JSON text. It is compared as a
        // string, so the key order and spacing must match what the app builds.
        return PageDriver.base64("{\"ak\":\"ak-77\",\"uk\":\"uk-77\"}");
    }

    @Test
    public void helpCentreAndChatOpenForTheSignedInUser() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // The user data is given straight to the activity, and its name and email must reappear in
        // the chat visitor info and the path message.
        app.activity.userdatacallback("uk-77", "Ann", "ann@example.com", "1", "77", "2", "North");
        app.call("setAkAndUkToNative", "ak-77", "uk-77");
        assertEquals(jwt(), ((JwtIdentity) Zendesk.INSTANCE.getIdentity()).getJwtUserIdentifier());

        app.call("clickReportButton");
        Intent help = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());
        // The default is true, so this assertion also fails when the extra is absent.
        assertFalse(help.getBooleanExtra(HelpCenterActivity.EXTRA_CATEGORIES_COLLAPSED, true));
        assertTrue(Support.INSTANCE.isInitialized());

        ChatProvider chat = Chat.INSTANCE.providers().chatProvider();
        // Counting the sent messages before the click lets the wait look for exactly one new
        // message, found at index sent.
        int sent = chat.getSentMessages().size();
        app.call("clickLiveChatButton");
        Intent messaging = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), messaging.getComponent().getClassName());
        assertEquals(Arrays.asList("answer_bot", "chat"), messaging.getStringArrayListExtra(MessagingActivity.EXTRA_ENGINES));
        VisitorInfo visitor = Chat.INSTANCE.providers().profileProvider().getVisitorInfo();
        assertEquals("Ann", visitor.getName());
        assertEquals("ann@example.com", visitor.getEmail());
        // The visitor's path goes to the chat five seconds later.
        await("the path message", () -> chat.getSentMessages().size() == sent + 1);
        JSONObject path = new JSONObject(chat.getSentMessages().get(sent));
        assertEquals(77, path.getInt("userId"));
        assertEquals("Ann", path.getString("nickName"));
    }

    @Test
    public void storedIdentityComesBackAtTheNextStartAndSignsTheIssueTicket() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        app.call("setAkAndUkToNative", "ak-77", "uk-77");
        // The identity is cleared, so after the second start it can only come back from what the
        // first start stored.
        Zendesk.INSTANCE.setIdentity(null);

        // PageDriver.start ends the previous app before it launches the new one.
        app = VendorServerSupport.startApp();
        // indexready is called directly, and the identity is checked after it.
        app.activity.indexready();
        assertEquals(jwt(), ((JwtIdentity) Zendesk.INSTANCE.getIdentity()).getJwtUserIdentifier());

        // The requests are counted before the submit, so the new ticket is the one at index
        // before.size().
        List<Request> before = Support.INSTANCE.provider().requestProvider().getRequests();
        // The issue goes in as base64 of JSON with a type, a QR code and an empty URL list, and
        // the ticket's description must carry "qrCode: 101".
        app.call("reportBikeIssueSubmit", PageDriver.base64(new JSONObject().put("type", "bikeIssue")
                .put("qrCode", "101").put("urlList", new org.json.JSONArray()).toString()));
        await("the ticket", () -> Support.INSTANCE.provider().requestProvider().getRequests().size() == before.size() + 1);
        Request ticket = Support.INSTANCE.provider().requestProvider().getRequests().get(before.size());
        assertEquals(jwt(), ((JwtIdentity) ticket.getRequester()).getJwtUserIdentifier());
        // The description is also the failure message, so a mismatch shows what the ticket
        // actually said.
        assertTrue(ticket.getDescription(), ticket.getDescription().contains("qrCode: 101"));
    }
}
