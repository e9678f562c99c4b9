/*
 * An OkHttp interceptor that rewrites form-encoded request bodies. The request's own pairs are
 * copied first, then the common parameters from CoreModel and a timestamp are appended. Requests
 * with any other body, or no body, pass through unchanged.
 */
package com.obratix.android.net;

import com.http.lib.constant.HttpConstants;
import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.model.CoreModel;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common parameters held by CoreModel, plus the server-corrected timestamp, to every
 * form POST. A name the request already carries keeps its own value. No sign is added.
 */
public class CommonParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Non-form bodies and requests without a body are sent on as they are.
        Request request = chain.request();
        if (!(request.body() instanceof FormBody)) {
            return chain.proceed(request);
        }
        // LinkedHashMap keeps the appended parameters in the order they are put here.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", CoreModel.appId);
        params.put("merchant_id", CoreModel.merchantId);
        params.put("server_id", CoreModel.serverId);
        params.put("channel_id", CoreModel.channel);
        params.put("platform", CoreModel.platform);
        params.put("version", CoreModel.sdk_ver);
        params.put("udid", CoreModel.udid);
        // The timestamp is read again for each request, not cached.
        params.put(HttpConstants.TIMESTAMP, String.valueOf(BSAuthApiConifg.getSystemTime()));

        FormBody body = (FormBody) request.body();
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < body.size(); i++) {
            // addEncoded copies the pair in its already-encoded form, so it is not encoded a
            // second time.
            builder.addEncoded(body.encodedName(i), body.encodedValue(i));
            // The lookup uses the decoded name. If the body already has, for example, udid=abc,
            // the common udid is dropped and only udid=abc is sent.
            params.remove(body.name(i));
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null common value is sent as an empty string, so the name is always present in the
            // body.
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // The rebuilt body replaces the original through post.
        return chain.proceed(request.newBuilder().post(builder.build()).build());
    }
}
