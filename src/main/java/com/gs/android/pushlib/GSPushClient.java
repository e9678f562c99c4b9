package com.gs.android.pushlib;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Entry point of the push library: takes the host's config and reports this device's push token
 * to the host's server.
 */
public class GSPushClient {

    private static final GSPushClient INSTANCE = new GSPushClient();

    private volatile GSPushConfig gsConfig;

    public static GSPushClient getInstance() {
        return INSTANCE;
    }

    public GSPushConfig getGsConfig() {
        return gsConfig;
    }

    /**
     * Reports the token on every call, since the user id sent with it changes after login.
     */
    public void startPushByService(GSPushConfig config) {
        gsConfig = config;
        GSPushLog.setDelegate(config.logDelegate);
        GSPushReportHelper.postRequest(FirebaseInstanceId.getInstance().getToken(), 0);
    }
}
