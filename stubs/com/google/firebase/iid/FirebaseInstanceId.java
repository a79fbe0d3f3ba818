// Stand-in for Firebase Instance ID (its tokens come from Google's servers through Play services): a random token for this install, fetched on first use and kept in the app's preferences.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.FirebaseInstanceId";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Context context;
    private String token;
    private boolean fetching;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Context application = currentApplication();
        if (instance == null || instance.context != application) {
            instance = new FirebaseInstanceId(application);
        }
        return instance;
    }

    /**
     * The token, or null while this install has none yet: a fresh install's first call starts fetching
     * one (as from Google's servers, off the calling thread); once it is there, the app's
     * FirebaseInstanceIdService subclasses are started.
     */
    public synchronized String getToken() {
        if (token != null) {
            return token;
        }
        if (context == null) {
            token = newToken();
            return token;
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        token = prefs.getString(KEY_TOKEN, null);
        if (token == null && !fetching) {
            fetching = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String fetched = newToken();
                    prefs.edit().putString(KEY_TOKEN, fetched).commit();
                    synchronized (FirebaseInstanceId.this) {
                        token = fetched;
                        fetching = false;
                    }
                    notifyTokenRefresh();
                }
            }, "FirebaseInstanceId-fetch").start();
        }
        return token;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A new token starts the app's FirebaseInstanceIdService subclasses, which call onTokenRefresh(). */
    private void notifyTokenRefresh() {
        ServiceInfo[] services;
        try {
            services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (services == null) {
            return;
        }
        for (ServiceInfo service : services) {
            try {
                Class<?> serviceClass = Class.forName(service.name, false, context.getClassLoader());
                if (FirebaseInstanceIdService.class.isAssignableFrom(serviceClass)) {
                    context.startService(new Intent(context, serviceClass));
                }
            } catch (ClassNotFoundException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** The running app's Application (Firebase gets it from its own start-up provider), or null outside an app. */
    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
