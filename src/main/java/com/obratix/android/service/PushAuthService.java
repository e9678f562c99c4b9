/*
 * Static facade that looks up the push-auth provider through the router on every call and forwards
 * to it, doing nothing when the lookup yields null.
 */
package com.obratix.android.service;

import com.base.router.launcher.Router;

public class PushAuthService {

    private static IPushAuthService getService() {
        try {
           // Any exception from routing or from the cast is swallowed and turned into null.
           return (IPushAuthService) Router.getInstance().build("/pushauthlib/PushAuthServiceImpl").navigation();
        } catch (Exception e) {
            return null;
        }
    }

    public static void checkPopAuthDialog() {
        if (getService() != null) {
            getService().checkPopAuthDialog();
        }
    }

    public static void startPushDefault() {
        if (getService() != null) {
            getService().startPushDefault();
        }
    }

}
