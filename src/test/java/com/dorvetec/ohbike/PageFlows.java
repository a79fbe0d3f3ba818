package com.dorvetec.ohbike;

import static org.robolectric.Shadows.shadowOf;

import com.dorvetec.ohbike.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

/** The page's side of createSignature, and the screens WX starts for a result (sign-in, checkout). */
public final class PageFlows {

    private static final String PREFIX = "callH5Function('createSignature','";

    private PageFlows() {
    }

    /** The params of the last createSignature the page got for the name, or null. */
    public static JSONObject params(PageDriver app, String name) {
        String suffix = "','" + name + "')";
        String found = null;
        for (String call : app.pageCalls()) {
            if (call.startsWith(PREFIX) && call.endsWith(suffix)) {
                found = call.substring(PREFIX.length(), call.length() - suffix.length());
            }
        }
        try {
            return found == null ? null : new JSONObject(found);
        } catch (org.json.JSONException e) {
            throw new AssertionError(found, e);
        }
    }

    /** Waits for the page to be asked to sign under the name, then answers as the page does. */
    public static JSONObject signWhenAsked(PageDriver app, String name) throws Throwable {
        VendorServerSupport.await("createSignature " + name, () -> params(app, name) != null);
        JSONObject params = params(app, name);
        VendorServerSupport.sign(app, name, params);
        return params;
    }

    /** The next screen of that class WX started for a result (waits for it; other starts are passed over). */
    public static ShadowActivity.IntentForResult startedForResult(WXEntryActivity wx, Class<?> screen) throws Throwable {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        VendorServerSupport.await(screen.getSimpleName(), () -> {
            ShadowActivity.IntentForResult next;
            while (found[0] == null && (next = shadowOf(wx).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
