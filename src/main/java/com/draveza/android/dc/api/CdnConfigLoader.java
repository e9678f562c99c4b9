/*
 * A net-thread task that reapplies the timeouts from the last hot config saved under the
 * CDN_CONFIG preference. Any read or parse failure is caught and only a message is logged.
 */
package com.draveza.android.dc.api;

import android.content.Context;

import com.draveza.android.dc.utils.DeviceInfoHelper;
import com.draveza.android.dc.utils.LogUtil;

import org.json.JSONObject;

final class CdnConfigLoader implements Runnable {

    private ConfigApiImpl api;
    private Context context;

    CdnConfigLoader(ConfigApiImpl api, Context context) {
        this.api = api;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            final String result = (String)DeviceInfoHelper.getPref(this.context, "CDN_CONFIG", "");
            JSONObject body = new JSONObject(result);

            this.api.applyConfig(body);
        } catch (Throwable ex) {
            LogUtil.logMessage("No network config!");
        }
    }
}
