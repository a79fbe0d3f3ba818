/*
 * Checks push setup driven by the region answer: signing getUserRegion leads the app to fetch a
 * token, subscribe to region topics and send the token to the page. It then finds the
 * FirebaseIDService start among the application's started services and runs it, checking its log.
 * Logout must send the token again and drop the region topic. LogUtil.debugEnabled is static, so
 * it is turned on in the test and reset after each test.
 */
package com.dorvetec.ohbike.service;

import static com.dorvetec.ohbike.VendorServerSupport.await;
import static com.dorvetec.ohbike.VendorServerSupport.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvetec.ohbike.PageDriver;
import com.dorvetec.ohbike.VendorServerSupport;
import com.dorvetec.ohbike.util.LogUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Push: the region answer (code 26) subscribes the region topics and sends this install's token; logout drops them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class PushTest {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    @After
    public void debugLogOff() {
        // Resets the static flag so later tests do not inherit debug logging.
        LogUtil.debugEnabled = false;
    }

    private static long tokenCalls(PageDriver app) {
        // Counts every token send, whatever arguments follow.
        return app.pageCalls().stream().filter(c -> c.startsWith("callH5Function('updateTokenKeyToServer',")).count();
    }

    @Test
    public void freshInstallGetsATokenForTheRegionTopicsAndLogoutDropsThem() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // Debug logging is on so the service's log line can be read from ShadowLog below.
        LogUtil.debugEnabled = true;
        // A fresh install has no token yet: WX waits for the one being fetched, then subscribes and sends it.
        sign(app, "getUserRegion", new JSONObject().put("t", "get_account_client_and_region").put("lat", 60.17).put("lng", 24.94));
        await("the token sent", () -> tokenCalls(app) == 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The exact call carries the token followed by '0' and '3'.
        assertNotNull(app.pageCall("callH5Function('updateTokenKeyToServer','" + token + "','0','3')"));
        // Two topics: "3" and the region topic "3_12".
        assertEquals("[3, 3_12]", FirebaseMessaging.getInstance().getSubscribedTopics().toString());

        // The new token started the manifest's FirebaseIDService, which logs it.
        Intent service;
        do {
            // Started services are taken one at a time until FirebaseIDService turns up or none
            // are left (null).
            service = shadowOf(app.activity.getApplication()).getNextStartedService();
        } while (service != null && !FirebaseIDService.class.getName().equals(service.getComponent().getClassName()));
        assertNotNull(service);
        // Created and started by hand with flags 0 and start id 1, since Robolectric does not run
        // started services by itself.
        Robolectric.buildService(FirebaseIDService.class, service).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("dwefegt").stream().anyMatch(log -> token.equals(log.msg)));

        app.activity.logoutcompelete();
        // After logout a second token send goes out and only topic "3" is left.
        await("the region topic dropped", () -> tokenCalls(app) == 2
                && FirebaseMessaging.getInstance().getSubscribedTopics().toString().equals("[3]"));
    }
}
