package com.http.lib;

import android.content.Context;

import com.http.lib.config.HttpConfig;

import okhttp3.OkHttpClient;

/**
 * Holds the process's shared HTTP client: a default one until setHttpClient hands in a
 * configured one.
 */
public class HttpClientUtils {
    private static final HttpClientUtils INSTANCE = new HttpClientUtils();
    private volatile OkHttpClient okHttpClient = new OkHttpClient();

    public static HttpClientUtils getInstance() {
        return INSTANCE;
    }

    public HttpClientUtils init(Context context) {
        return this;
    }

    public HttpClientUtils config() {
        return this;
    }

    public HttpClientUtils setHttpClient(HttpConfig config) {
        okHttpClient = config.getOkHttpClient();
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
