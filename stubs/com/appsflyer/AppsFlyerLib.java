/*
 * Unlike the AppsFlyer SDK, nothing is sent: trackEvent only logs, and startTracking answers the
 * listener at once with just the dev key.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib: startTracking tells the conversion listener
 * given to init onInstallConversionDataLoaded({"dev_key": the dev key}); trackEvent logs the
 * event with its values under the tag "AppsFlyerLib".
 */
public class AppsFlyerLib {
    private static AppsFlyerLib instance;
    private String devKey;
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
    }

    public void startTracking(Application application) {
        Map<String, String> data = new HashMap<>();
        data.put("dev_key", devKey);
        listener.onInstallConversionDataLoaded(data);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyerLib", eventName + " " + eventValues);
    }
}
