/*
 * Starts the app as the launcher would and checks the main screen's layout, map fragment and the
 * activity registered as the web view's "indexPlugin" interface. It then fetches the loaded URL
 * over real HTTP to confirm the local web server serves the page. Native graphics mode lets it
 * render the screen to target/app-start.png, and finally it calls indexready and prints what was
 * sent back to the page.
 */
package com.dorvetec.ohbike.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.PageDriver;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The app as Android starts it: launcher, WXEntryActivity with its views, the page from the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    @Test
    public void launcherOpensTheMainScreenWithTheBridgeAndTheLocalPage() throws Exception {
        PageDriver app = PageDriver.start();
        WXEntryActivity wx = app.activity;

        assertNotNull(wx.findViewById(R.id.root_layout));
        assertNotNull(wx.getSupportFragmentManager().findFragmentById(R.id.map));
        // The activity itself is the JavaScript interface object.
        assertSame(wx, PageDriver.shadowWeb(wx).getJavascriptInterface("indexPlugin"));

        String url = PageDriver.shadowWeb(wx).getLastLoadedUrl();
        // The port comes from resources, and a query string follows index.html.
        assertTrue(url, url.startsWith("http://localhost:" + wx.getString(R.string.webServerPort) + "/index.html?"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        // The "\\A" delimiter makes Scanner return the whole body as one token.
        try (InputStream in = page.getInputStream(); Scanner body = new Scanner(in).useDelimiter("\\A")) {
            assertTrue(body.next().contains("<html"));
        }

        // What a user would see, for README's run command: target/app-start.png.
        View root = wx.getWindow().getDecorView();
        // Sized to the decor view; Bitmap.createBitmap throws if the view was never laid out and
        // has zero width or height.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        // The target directory must already exist, or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "app-start.png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The page's first call, as it makes it once loaded; what it is sent back is printed.
        wx.indexready();
        for (String call : app.pageCalls()) System.out.println("page <- " + call);
    }
}
