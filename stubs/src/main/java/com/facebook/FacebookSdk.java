package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook Android SDK (not on the build path): see com.facebook.login.LoginManager. */
public final class FacebookSdk {
    private static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context applicationContext) {
        initialized = true;
    }
}
