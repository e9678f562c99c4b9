/*
 * Handles the time config response. With code 0 it applies the host list through
 * applyBusinessConfig, which reports to the caller, and caches the raw text under BUSINESS_CONFIG.
 * On a parse error or a network failure it reapplies the cached copy instead, and the caller gets
 * onFailure if that also fails.
 */
package com.draveza.android.dc.api;

import android.content.Context;

import com.draveza.android.dc.utils.DeviceInfoHelper;
import com.draveza.android.dc.utils.LogUtil;

import org.json.JSONObject;

final class TimeConfigCallback implements ResultCallback {

    private ConfigApiImpl api;
    private ResultCallback callback;
    private Context context;

    TimeConfigCallback(ConfigApiImpl api, ResultCallback callback, Context context) {
        this.api = api;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onSuccess(final String result) {
        JSONObject object = null;
        try {
            object = new JSONObject(result);
            int code = object.optInt("code", -1);
            // A response that parses but has a nonzero or missing code, such as {"code":1}, is
            // neither applied nor replaced by the cache.
            if (code == 0) {
                this.api.applyBusinessConfig(object, this.callback);
                try {
                    DeviceInfoHelper.putPref(this.context, "BUSINESS_CONFIG", result);
                } catch (Throwable ex) {
                    LogUtil.logException(ex);
                }
            }
        }catch (Exception exx){
            // fall back to the last cached business config
            try {
                // Reached when the fresh response is not valid JSON; callback and cache-write
                // errors are caught inside the try.
                final String presult = (String) DeviceInfoHelper.getPref (this.context, "BUSINESS_CONFIG", "");
                final JSONObject poObject = new JSONObject (presult);
                this.api.applyBusinessConfig (poObject, this.callback);
            } catch (Throwable ex) {
                this.callback.onFailure (ex);
            }
        }
    }

    @Override
    public void onFailure(Throwable error) {
        try {
            // The caller sees only an exception from this cache path, not the request's own error.
            final String result = (String) DeviceInfoHelper.getPref(this.context, "BUSINESS_CONFIG", "");
            final JSONObject object = new JSONObject(result);
            this.api.applyBusinessConfig(object, this.callback);
        } catch (Throwable ex) {
            this.callback.onFailure(ex);
        }
    }
}
