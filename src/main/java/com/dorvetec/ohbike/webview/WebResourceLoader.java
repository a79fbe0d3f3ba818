package com.dorvetec.ohbike.webview;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * The local web server the H5 page is loaded from (http://localhost:&lt;webServerPort&gt;/index.html).
 * A request path is looked up under www/Assets: first in the copy FileUtil.copyAssetDir makes in
 * the app's files dir (where uploaded images are also saved for the page), then in the bundled
 * assets. "/" serves index.html.
 */
public class WebResourceLoader extends NanoHTTPD {

    private static final String TAG = "WebResourceLoader";
    private static final String WEB_ROOT = "www/Assets";

    public Context mContext;

    public AssetManager assetManager;

    public WebResourceLoader(int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        if (path == null) {
            path = "";
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.isEmpty()) {
            path = "index.html";
        }
        if (path.startsWith(WEB_ROOT + "/")) {
            path = path.substring(WEB_ROOT.length() + 1);
        }
        if (path.contains("..")) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
        }

        String mimeType = getMimeTypeForFile(path);

        if (mContext != null) {
            File file = new File(mContext.getFilesDir(), WEB_ROOT + "/" + path);
            if (file.isFile()) {
                try {
                    return newFixedLengthResponse(Response.Status.OK, mimeType, new FileInputStream(file), file.length());
                } catch (IOException e) {
                    Log.e(TAG, "can not read " + file, e);
                }
            }
        }

        if (assetManager != null) {
            try {
                InputStream in = assetManager.open(WEB_ROOT + "/" + path);
                return newChunkedResponse(Response.Status.OK, mimeType, in);
            } catch (IOException e) {
                Log.d(TAG, "not in assets: " + path);
            }
        }

        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found: /" + path);
    }
}
