/*
 * Handles the hot config response: parses it, applies its timeouts, then stores the raw text under
 * CDN_CONFIG so CdnConfigLoader can reapply it later. A request failure is only logged.
 */
package com.draveza.android.dc.api;

import android.content.Context;

import com.draveza.android.dc.utils.DeviceInfoHelper;
import com.draveza.android.dc.utils.LogUtil;

import org.json.JSONObject;

final class HotConfigCallback implements ResultCallback {

    private ConfigApiImpl api;
    private Context context;

    HotConfigCallback(ConfigApiImpl api, Context context) {
        this.api = api;
        this.context = context;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject body = new JSONObject(result);
            this.api.applyConfig(body);
            try {
                // Saved only after parsing and applying succeed, so invalid JSON never overwrites
                // the cached copy.
                DeviceInfoHelper.putPref(this.context, "CDN_CONFIG", result);
            } catch (Throwable ex) {
                LogUtil.logException(ex);
            }
        } catch (Throwable ex) {
            LogUtil.logException(ex);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        LogUtil.logMessage("Requesting network config fail, due to " + error.getMessage());
    }
}
