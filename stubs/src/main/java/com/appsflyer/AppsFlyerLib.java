package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served to this build), with only the members
 * the code calls: it logs each call and sends nothing.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCustomerUserId(String id) {
        Log.d(TAG, "setCustomerUserId " + id);
    }

    /** conversionListener is an AppsFlyerConversionListener in the SDK; the code passes null. */
    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        Log.d(TAG, "init " + devKey);
        return this;
    }

    public void start(Context context) {
        Log.d(TAG, "start");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "logEvent " + eventName + " " + eventValues);
    }
}
