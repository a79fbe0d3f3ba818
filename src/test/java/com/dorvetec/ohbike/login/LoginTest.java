/*
 * Robolectric tests that drive login and logout through the page bridge of the app that
 * VendorServerSupport.startApp launches. They check four effects: the user-info SharedPreferences,
 * the static AppState2.userInfo, the JavaScript calls the activity sends back to the page, and the
 * Facebook, Google and Zendesk sign-in state. A sign-in screen is never really shown when answer
 * is used. Instead, the intent WX launched for it is looked up and a result is handed straight
 * back to WX. AppState2 is static, so values set in one start are still visible after the next
 * startApp within the same test.
 */
package com.dorvetec.ohbike.login;

import static com.dorvetec.ohbike.VendorServerSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.PageDriver;
import com.dorvetec.ohbike.PageFlows;
import com.dorvetec.ohbike.VendorServerSupport;
import com.dorvetec.ohbike.model.AppState2;
import com.dorvetec.ohbike.util.PreferenceUtils;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;

/** Login and logout as the page starts them: userdatacallback, facebooklogin, googlelogin, logoutcompelete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class LoginTest {
    /**
     * JUnit applies this rule from PageDriver around every test in the class.
     */
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    /**
     * Opens the private preference file named by the key_ohbike_user_info string resource. The
     * tests read userToken from it and expect it to be empty after logout.
     */
    private static SharedPreferences userPrefs(WXEntryActivity wx) {
        return wx.getSharedPreferences(wx.getString(R.string.key_ohbike_user_info), Activity.MODE_PRIVATE);
    }

    /** The sign-in screen WX started for a result, answered with the result code and data. */
    private static void answer(WXEntryActivity wx, Class<?> screen, int resultCode, Intent data) throws Throwable {
        // PageDriver-side lookup finds the intent WX started for that screen class, and
        // receiveResult delivers resultCode and data to WX as if that screen had finished.
        shadowOf(wx).receiveResult(PageFlows.startedForResult(wx, screen).intent, resultCode, data);
    }

    @Test
    public void loggedInUserIsStoredReInitsThePageAndOutlivesARestart() throws Throwable {
        // The page passes every user field as text; the numeric "77" must come back as the int
        // userId 77.
        PageDriver app = VendorServerSupport.startApp();
        app.activity.userdatacallback("uk-77", "Ann", "ann@example.com", "1", "77", "2", "North");
        assertEquals("uk-77", userPrefs(app.activity).getString("userToken", null));
        assertEquals(77, AppState2.userInfo.userId);
        String init = app.pageCall("initUserInfo(");
        // Only the start and the end of initUserInfo are pinned, so the arguments between the name
        // and '77' can change without failing this check.
        assertTrue(init, init.startsWith("initUserInfo('uk-77','Ann',") && init.endsWith(",'77','ann@example.com','North')"));
        // After a login the activity asks the page for its key pair and for a signed region
        // request; pageCall looks calls up by their leading text.
        assertNotNull(app.pageCall("callH5Function('getAkAndUkFromH5')"));
        assertNotNull(app.pageCall("callH5Function('createSignature','{\"t\":\"get_account_client_and_region\"}','getUserRegion')"));

        // The next start (launcher, then WX) reads the same user back.
        app = VendorServerSupport.startApp();
        assertEquals(77, AppState2.userInfo.userId);
        assertEquals("uk-77", AppState2.userInfo.userToken);
        assertEquals(1, AppState2.userInfo.checkBoxState);
    }

    /**
     * The Facebook token travels in EXTRA_ACCESS_TOKEN. From Google the page receives the
     * account's id token ("g-id-token"), not the account id "g-1" or the email.
     */
    @Test
    public void facebookAndGoogleAccountsReachThePageAsTokens() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        app.call("facebooklogin");
        answer(app.activity, FacebookActivity.class, Activity.RESULT_OK,
                new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "fb-token-1"));
        assertNotNull(app.pageCall("callH5Function('setFacebookToken','fb-token-1')"));

        app.call("googlelogin");
        answer(app.activity, SignInHubActivity.class, Activity.RESULT_OK, new Intent().putExtra(
                SignInHubActivity.EXTRA_SIGN_IN_ACCOUNT, new GoogleSignInAccount("g-1", "ann@example.com", "g-id-token")));
        assertNotNull(app.pageCall("callH5Function('setGooglePlusToken','g-id-token')"));
    }

    @Test
    public void cancelledSignInsOnlyHideTheLoginLoadingBar() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // The stand-in screens sign nobody in: run each and hand its own answer back to WX.
        for (Class<? extends Activity> signIn : Arrays.asList(FacebookActivity.class, SignInHubActivity.class)) {
            // The loop body is the same for both providers; only the bridge call differs.
            app.call(signIn == FacebookActivity.class ? "facebooklogin" : "googlelogin");
            ShadowActivity.IntentForResult started = PageFlows.startedForResult(app.activity, signIn);
            // Building the sign-in activity from the very intent WX started runs it as the system
            // would; it is expected to finish during setup.
            Activity screen = Robolectric.buildActivity(signIn, started.intent).setup().get();
            assertTrue(screen.isFinishing());
            shadowOf(app.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                    shadowOf(screen).getResultIntent());
        }
        // Counted by exact equality, so one hide call per cancelled sign-in gives 2; a call
        // carrying arguments would not be counted.
        long hidden = app.pageCalls().stream().filter("callH5Function('hideLoginLoadingBar')"::equals).count();
        assertEquals(2, hidden);
        // pageCall matches by prefix here, so any setFacebookToken or setGooglePlusToken call at
        // all would fail the test.
        assertNull(app.pageCall("callH5Function('setFacebookToken'"));
        assertNull(app.pageCall("callH5Function('setGooglePlusToken'"));
    }

    @Test
    public void logoutClearsTheUserSignsOutOfBothAndEndsTheSupportSession() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        app.activity.userdatacallback("uk-77", "Ann", "ann@example.com", "1", "77", "2", "North");
        // Hands the native side a key pair as the page would, so logout has it to clear too.
        app.call("setAkAndUkToNative", "ak-77", "uk-77");
        app.call("facebooklogin");
        answer(app.activity, FacebookActivity.class, Activity.RESULT_OK,
                new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "fb-token-1"));
        app.call("googlelogin");
        answer(app.activity, SignInHubActivity.class, Activity.RESULT_OK, new Intent().putExtra(
                SignInHubActivity.EXTRA_SIGN_IN_ACCOUNT, new GoogleSignInAccount("g-1", "ann@example.com", "g-id-token")));
        // Both SDKs must hold a signed-in state before logout, otherwise the null checks below
        // would prove nothing.
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertNotNull(GoogleSignIn.getLastSignedInAccount(app.activity));

        app.activity.logoutcompelete();
        // Logout finishes asynchronously, so the test waits until userId is 0 and the preference
        // file has no entries at all.
        await("the user cleared", () -> AppState2.userInfo.userId == 0 && userPrefs(app.activity).getAll().isEmpty());
        // The token is reset to an empty string, not to null.
        assertEquals("", AppState2.userInfo.userToken);
        await("both sign-outs", () -> AccessToken.getCurrentAccessToken() == null
                && GoogleSignIn.getLastSignedInAccount(app.activity) == null);
        // Logout also swaps the Zendesk identity for an anonymous one and drops the saved JWT
        // identity preference.
        assertTrue(Zendesk.INSTANCE.getIdentity() instanceof AnonymousIdentity);
        assertFalse(PreferenceUtils.hasPreference(app.activity, "zendeskJwtIdentity"));

        // A fresh start after logout must not bring the user back from storage.
        VendorServerSupport.startApp();
        assertEquals(0, AppState2.userInfo.userId);
        assertEquals("", AppState2.userInfo.userToken);
    }
}
