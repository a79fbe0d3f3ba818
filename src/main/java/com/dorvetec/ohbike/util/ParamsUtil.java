/*
 * Turns a JSON object from the page into form parameters for the loopj HTTP client, copying each
 * top-level key with its value as text.
 */
package com.dorvetec.ohbike.util;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.Iterator;

public class ParamsUtil {

    /**
     * The signed parameters from the page, one form field per key.
     */
    public static RequestParams toParams(JSONObject jsonObject) {
        RequestParams params = new RequestParams();
        // A null object yields an empty parameter set rather than null.
        if (jsonObject == null) {
            return params;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, jsonObject.optString(key));
        }
        return params;
    }
}
