/*
 * Tests what the page keeps on the device through the bridge. The first test adds search words,
 * reads them back after fresh starts and after clearing. history() polls getSearchHistory until a
 * setSearchHistory call comes back, then decodes the base64 JSON into its words array. The second
 * test runs a fixed sequence of setResource, getResource and deleteResource calls and checks the
 * flag or value each callback id gets back.
 */
package com.dorvetec.ohbike.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.Base64;

import com.dorvetec.ohbike.PageDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the page keeps on the device: its search history and its key/value store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class PageStoreTest {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    @Test
    public void searchHistoryKeepsTheLastFiveWordsWithoutRepeatsAcrossStartsUntilCleared() throws Throwable {
        PageDriver app = PageDriver.start();
        history(app);   // waits for the stored history to load
        // The second "b" is not added again and not moved, which leaves a,b,c,d,e,f. The oldest
        // word, "a", then drops out to keep five, giving b,c,d,e,f.
        for (String word : new String[]{"a", "b", "c", "b", "d", "e", "f"}) {
            app.call("addSearchHistory", PageDriver.base64(word));
        }

        // A fresh start has to read the history back from storage, which shows the words outlived
        // the first app.
        assertEquals("[\"b\",\"c\",\"d\",\"e\",\"f\"]", history(PageDriver.start()));

        PageDriver again = PageDriver.start();
        history(again);
        again.call("clearSearchHistory");
        assertEquals("[]", history(again));
        // The cleared history stays empty after another fresh start, so clearing reaches storage
        // too.
        assertEquals("[]", history(PageDriver.start()));
    }

    /** The words the page gets back from getSearchHistory, once the history has loaded. */
    private static String history(PageDriver app) throws Throwable {
        String prefix = "callH5Function('setSearchHistory','";
        // 100 tries of about 20 ms each allow roughly two seconds for the history to load.
        for (int tries = 0; tries < 100; tries++) {
            // Clearing the recorded page calls first means a setSearchHistory answer from an
            // earlier call cannot be matched and returned as this one.
            PageDriver.PageWebView.loaded.clear();
            app.call("getSearchHistory");
            String call = app.pageCall(prefix);
            if (call != null) {
                // This drops the prefix and the closing "')", which leaves the base64 text of a
                // JSON object with a "words" array.
                String words = call.substring(prefix.length(), call.length() - 2);
                return new JSONObject(new String(Base64.decode(words, Base64.DEFAULT))).getJSONArray("words").toString();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no search history reached the page");
    }

    @Test
    public void resourcesAreSetReadAndDeletedAndKeptUnlessOverwriteIsAsked() throws Throwable {
        PageDriver app = PageDriver.start();

        // The third argument is the overwrite flag. The first set on an absent key answers '1'.
        // The second set, with "0" on a key that already exists, answers '0' and keeps "dark",
        // which cb3 then reads.
        app.call("setResource", "theme", "dark", "0", "cb1");
        app.call("setResource", "theme", "light", "0", "cb2");
        app.call("getResource", "theme", "cb3");
        // With overwrite "1" the value is replaced, so cb5 reads "blue".
        app.call("setResource", "theme", "blue", "1", "cb4");
        app.call("getResource", "theme", "cb5");
        // The first delete answers '1'; the second finds nothing and answers '0', and the read
        // after it gets the empty value ''.
        app.call("deleteResource", "theme", "cb6");
        app.call("deleteResource", "theme", "cb7");
        app.call("getResource", "theme", "cb8");

        // Each call is matched by its callback id, so these checks do not depend on the order of
        // the recorded calls.
        assertNotNull(app.pageCall("callH5Function('setResourceCallback','theme','1','cb1')"));
        assertNotNull(app.pageCall("callH5Function('setResourceCallback','theme','0','cb2')"));
        assertNotNull(app.pageCall("callH5Function('getResourceCallback','theme','dark','cb3')"));
        assertNotNull(app.pageCall("callH5Function('setResourceCallback','theme','1','cb4')"));
        assertNotNull(app.pageCall("callH5Function('getResourceCallback','theme','blue','cb5')"));
        assertNotNull(app.pageCall("callH5Function('deleteResourceCallback','theme','1','cb6')"));
        assertNotNull(app.pageCall("callH5Function('deleteResourceCallback','theme','0','cb7')"));
        assertNotNull(app.pageCall("callH5Function('getResourceCallback','theme','','cb8')"));
    }
}
