/*
 * Holds the process-wide network settings: a schema host list, the normal timeouts (4000/4000 at
 * first) and the stricter verify timeouts (1500 connect, 2000 read). These are updated in place
 * from config JSON. Timeouts are read from a nested "switch" object and hosts from top-level keys.
 * The getters return the live objects, so callers see later updates.
 */
package com.draveza.android.dc.api;

import android.text.TextUtils;

import com.draveza.android.dc.domain.model.SchemaHostList;
import com.draveza.android.dc.domain.model.Timeout;

import org.json.JSONObject;

public class ApiConfig {

    private static volatile ApiConfig instance = null;

    private SchemaHostList schemaHosts = new SchemaHostList();

    private Timeout timeout = new Timeout(4000L, 4000L);

    private Timeout verifyTimeout = new Timeout(1500L, 2000L);

    private ApiConfig() {
    }

    public static ApiConfig getInstance() {
        if (instance == null) {
            synchronized (ApiConfig.class) {
                if (instance == null) {
                    instance = new ApiConfig();
                }
            }
        }
        return instance;
    }

    public final void updateTimeouts(JSONObject response) {
        JSONObject switchObject = response.optJSONObject("switch");
        if (switchObject != null) {
            int connectTimeout = switchObject.optInt("android_connect_timeout");
            int readTimeout = switchObject.optInt("android_read_timeout");
            int verifyConnectTimeout = switchObject.optInt("android_verify_connect_timeout");
            int verifyReadTimeout = switchObject.optInt("android_verify_read_timeout");
            // optInt gives 0 for a missing or non-numeric key, so zero can never be set and an
            // absent key keeps the current value; for example
            // {"switch":{"android_read_timeout":3000}} changes only the normal read timeout.
            if (0 != connectTimeout) {
                this.timeout.setConnectTimeout(connectTimeout);
            }
            if (0 != readTimeout) {
                this.timeout.setReadTimeout(readTimeout);
            }
            if (0 != verifyConnectTimeout) {
                this.verifyTimeout.setConnectTimeout(verifyConnectTimeout);
            }
            if (0 != verifyReadTimeout) {
                this.verifyTimeout.setReadTimeout(verifyReadTimeout);
            }
        }
    }

    public final Timeout getTimeout() {
        return this.timeout;
    }

    public final void updateSchemaHosts(JSONObject response) {
        String http_list = response.optString("config_android_http_list");
        String https_list = response.optString("config_android_https_list");
        // -1 marks an absent toggle; empty list strings likewise keep the current lists.
        int https_toggle = response.optInt("android_https_switch", -1);
        if (!TextUtils.isEmpty(http_list)) {
            this.schemaHosts.setHttpList(http_list);
        }
        if (!TextUtils.isEmpty(https_list)) {
            this.schemaHosts.setHttpsList(https_list);
        }
        if (-1 != https_toggle) {
            this.schemaHosts.setHttpsToggle(https_toggle);
        }
    }

    public final SchemaHostList getSchemaHostList() {
        return this.schemaHosts;
    }

    public final Timeout getVerifyTimeout() {
        return this.verifyTimeout;
    }
}
