/*
 * Builds one OkHttp client from the Builder's values when build() runs: the Builder only collects
 * settings, and the HttpConfig constructor turns them into the client that
 * HttpClientUtils.setHttpClient makes the process's shared client. The cookie jar, SSL factory,
 * interceptors and debug logging are applied only when set, so an untouched Builder gives OkHttp's
 * defaults apart from the timeouts and the retry flag.
 */
package com.http.lib.config;

import android.content.Context;
import android.util.Log;

import com.http.lib.constant.HttpConstants;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Settings of the shared HTTP client. Timeouts are in seconds (HttpConstants.DEFAULT_TIMEOUT
 * unless set).
 */
public class HttpConfig {
    private final OkHttpClient okHttpClient;
    /**
     * Kept with the settings; no base URL is configured here, so nothing probes with it yet.
     */
    private final String probePath;

    private HttpConfig(Builder builder) {
        probePath = builder.probePath;
        // Timeouts are given in seconds. OkHttp treats 0 as no timeout and rejects a negative
        // value, so a bad setter value surfaces as an exception from build().
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(builder.retry);
        // Without a jar, OkHttp's default keeps no cookies; MemoryCookieStore is one jar that can
        // be passed in through setCookieStore.
        if (builder.cookieJar != null) {
            client.cookieJar(builder.cookieJar);
        }
        if (builder.factory != null) {
            client.sslSocketFactory(builder.factory);
        }
        // Custom interceptors are added in array order and run in that order as application
        // interceptors; a null array adds none.
        if (builder.interceptors != null) {
            for (Interceptor interceptor : builder.interceptors) {
                client.addInterceptor(interceptor);
            }
        }
        if (builder.debug) {
            client.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response response = chain.proceed(chain.request());
                    Log.d(HttpConstants.TAG, chain.request().url() + " -> " + response.code());
                    return response;
                }
            });
        }
        // The client is built once here, so later changes to the Builder do not reach this
        // HttpConfig.
        okHttpClient = client.build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static class Builder {
        private String probePath;
        private CookieJar cookieJar;
        private long connectTimeout = HttpConstants.DEFAULT_TIMEOUT;
        private long readTimeout = HttpConstants.DEFAULT_TIMEOUT;
        private long writeTimeout = HttpConstants.DEFAULT_TIMEOUT;
        private boolean debug;
        /**
         * False unless setRetry(true) is called, which turns off OkHttp's own default of retrying
         * a failed connection.
         */
        private boolean retry;
        private SSLSocketFactory factory;
        private Interceptor[] interceptors;

        public Builder(Context context) {
        }

        public Builder setProbePath(String probePath) {
            this.probePath = probePath;
            return this;
        }

        public Builder setCookieStore(CookieJar cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }

        public Builder setConnectTimeout(long seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        public Builder setReadTimeout(long seconds) {
            this.readTimeout = seconds;
            return this;
        }

        public Builder setWriteTimeout(long seconds) {
            this.writeTimeout = seconds;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setRetry(boolean retry) {
            this.retry = retry;
            return this;
        }

        /**
         * Null keeps the platform's default SSL socket factory.
         */
        public Builder setFactory(SSLSocketFactory factory) {
            this.factory = factory;
            return this;
        }

        public Builder setInterceptors(Interceptor[] interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}
