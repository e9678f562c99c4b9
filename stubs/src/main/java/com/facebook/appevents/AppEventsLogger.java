package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

/** Stand-in for the Facebook Android SDK's app events (not on the build path): logs, sends nothing. */
public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "activateApp");
    }
}
