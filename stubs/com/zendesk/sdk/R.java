// Stand-in for the Zendesk SDK's resource class com.zendesk.sdk.R (SDK not served): its app_name is the app's.
package com.zendesk.sdk;

public final class R {
    public static final class string {
        public static final int app_name = com.dorvetec.bleeperbike.R.string.app_name;
    }
}
