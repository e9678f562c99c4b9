package com.obratix.android.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hosts of the push-token, tracking-config and tracking-report requests, read when each request
 * is made. The system property obratix.host (e.g. http://127.0.0.1:8123), where set, replaces
 * every one of them in init().
 */
public class Host {
    public static String trackApmConfigHost = "https://line1-apm.sdk.example" + NetPath.TRACK_CONFIG;
    public static String trackApmReportHost = "https://line1-apm.sdk.example" + NetPath.TRACK_REPORT;
    public static List<String> commonNetHost = new ArrayList<>(Arrays.asList(
            "https://line1-common.sdk.example", "https://line2-common.sdk.example", "https://line3-common.sdk.example"));

    public static void init() {
        String host = System.getProperty("obratix.host");
        if (TextUtils.isEmpty(host)) {
            return;
        }
        trackApmConfigHost = host + NetPath.TRACK_CONFIG;
        trackApmReportHost = host + NetPath.TRACK_REPORT;
        commonNetHost = new ArrayList<>(Collections.singletonList(host));
    }
}
