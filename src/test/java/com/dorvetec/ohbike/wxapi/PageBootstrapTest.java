/*
 * Robolectric tests of WXEntryActivity's start-up, driven through PageDriver. The first test seeds
 * the user preferences and a push payload in the start intent, calls indexready, and then looks
 * for the callH5Function and initUserInfo calls the page receives. The second test registers touch
 * regions sent from the page and dispatches taps on the root layout; each tap should reach the web
 * view inside a region and the map fragment outside one. The last two tests cover dismissing the
 * ad dialog and turning connectivity broadcasts into NetworkState calls.
 */
package com.dorvetec.ohbike.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.GUI.AdPageDialog;
import com.dorvetec.ohbike.PageDriver;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The page's start (indexready), its touch regions over the map, and network changes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class PageBootstrapTest {
    /**
     * The rule is built by PageDriver and ends the app each test starts, so one test's activity
     * does not carry into the next.
     */
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    @Test
    public void indexreadySendsTheStoredUserLanguageSignatureRequestsAndPushPayload() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        // The user preferences are written before the app starts so that indexready finds them.
        // commit() writes synchronously, so nothing is pending when the activity reads them.
        context.getSharedPreferences(context.getString(R.string.key_ohbike_user_info), 0).edit()
                .putString("userToken", "tok-1").putString("nickName", "Ann").putInt("userId", 42)
                .putString("userEmailAddressOrPhoneNumber", "ann@mail.test").putString("orderId", "ord-7").commit();
        // The "custom" extra carries the push payload, and the last assertion expects it to reach
        // showExchangePanel unchanged.
        PageDriver app = PageDriver.start(new Intent(Intent.ACTION_MAIN).putExtra("custom", "{\"code\":\"X1\"}"));

        // isIndexReady is expected to flip to true here, as the next line checks.
        app.activity.indexready();

        assertTrue(app.activity.isIndexReady);
        String user = app.pageCall("initUserInfo(");
        assertTrue(user, user.startsWith("initUserInfo('tok-1','Ann',"));
        // userId is stored as an int but arrives quoted, as '42'. 'en' is expected because the
        // test runs under Robolectric's default English locale.
        assertTrue(user, user.contains(",'en','ord-7',") && user.contains(",'42','ann@mail.test',"));
        assertNotNull(app.pageCall("callH5Function('getNativeLanguage')"));
        assertNotNull(app.pageCall("callH5Function('createSignature','{\"t\":\"get_account_client_and_region\"}','getUserRegion')"));
        // Only the prefix is matched, because the version_check params go on past "t" with fields
        // this test does not fix.
        assertNotNull(app.pageCall("callH5Function('createSignature','{\"t\":\"version_check\""));
        assertNotNull(app.pageCall("callH5Function('showExchangePanel','{\"code\":\"X1\"}')"));
    }

    @Test
    public void touchReachesThePageOnlyInsideItsRegionsElseTheMap() throws Throwable {
        WXEntryActivity wx = PageDriver.start().activity;
        ViewGroup root = wx.findViewById(R.id.root_layout);
        View web = PageDriver.webView(wx);
        // Robolectric's web view drops the frame layout gives it: give it the one a device would.
        web.setRight(root.getWidth());
        web.setBottom(root.getHeight());
        List<String> touched = new ArrayList<>();
        // Each listener consumes and records only ACTION_DOWN, so every tap adds exactly one
        // entry; List.add returns true, which marks the event as handled.
        web.setOnTouchListener((v, e) -> e.getAction() == MotionEvent.ACTION_DOWN && touched.add("page"));
        wx.getSupportFragmentManager().findFragmentById(R.id.map).getView()
                .setOnTouchListener((v, e) -> e.getAction() == MotionEvent.ACTION_DOWN && touched.add("map"));

        // The page is twice the screen's size (its height, its top bar, its width, in page pixels).
        wx.topbarheight(String.valueOf(2 * root.getHeight()), "88", String.valueOf(2 * root.getWidth()));
        // Each region is name|left|top|right|bottom in page pixels, and several regions are joined
        // by |. That gives searchBar (0,0)-(640,88) and button (500,800)-(620,920). Since the page
        // is twice the screen, the screen tap (100,20) becomes page (200,40), which lies inside
        // searchBar.
        wx.initHtmlNodes("searchBar|0|0|640|88|button|500|800|620|920");
        touch(root, 100, 20);   // page (200, 40): the search bar
        touch(root, 100, 200);  // page (200, 400): no region
        // The panel spans page y 300 to 500, which contains y 400, so the same tap that missed
        // before now reaches the page.
        wx.addHtmlNode("panel|0|300|640|500");
        touch(root, 100, 200);
        // The panel is moved to y 600 to 700, so page y 400 falls outside it again and the tap
        // goes to the map.
        wx.modifyHtmlNode("panel|0|600|640|700");
        touch(root, 100, 200);
        // The region is removed by its name and rectangle, so the tap at page (200,40), which hit
        // searchBar earlier, now reaches the map.
        wx.removeHtmlNode("searchBar|0|0|640|88");
        touch(root, 100, 20);

        // The five entries follow the five taps in order: search bar, empty spot, panel, moved
        // panel, removed search bar.
        assertEquals(List.of("page", "map", "page", "map", "map"), touched);
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, because both listeners record nothing else.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
    }

    /** The ad page (a start-up page where the build turns it on) over the bundled picture, skipped. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void skippingTheAdPageLeavesTheBundledPictureWhole() {
        PageDriver app = PageDriver.start();
        // Drawables loaded from the same resource can share one bitmap, so this copy shows whether
        // closing the dialog recycled the picture that other holders still use.
        BitmapDrawable elsewhere = (BitmapDrawable) app.activity.getDrawable(R.drawable.ad_page_image);
        AdPageDialog ad = new AdPageDialog(app.activity, false);
        ad.show();
        ad.findViewById(R.id.adSkipButton).performClick();
        assertFalse(ad.isShowing());
        assertFalse(elsewhere.getBitmap().isRecycled());
    }

    @Test
    public void connectivityChangeReachesThePage() {
        PageDriver app = PageDriver.start();
        ConnectivityManager connectivity = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The shadow reports an active Wi-Fi network that is disconnected. The broadcast that
        // follows should then make the activity send '0' to the page.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotNull(app.pageCall("callH5Function('NetworkState','0')"));

        // The same network now reports connected, and the next broadcast is expected to produce
        // '1'.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotNull(app.pageCall("callH5Function('NetworkState','1')"));
    }
}
