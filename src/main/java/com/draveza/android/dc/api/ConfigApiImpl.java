/*
 * Fetches configuration and sends heartbeats over OkHttp. loadConfig reapplies the cached timeouts
 * on the net thread and also requests the hot config; its callback applies that config and caches
 * it. fetchTimeConfig posts the model to the best host and routes the result through
 * TimeConfigCallback, which updates the host list or falls back to the cached business config.
 * sendHeartbeat posts the model with no callback. Each request builds a new client from the
 * current ApiConfig timeouts with connection retry off, and the host-based calls add a
 * HostFallbackInterceptor.
 */
package com.draveza.android.dc.api;

import android.content.Context;

import com.draveza.android.dc.domain.model.DataUpModel;
import com.draveza.android.dc.domain.model.HttpMethod;
import com.draveza.android.dc.domain.model.RuntimeThread;
import com.draveza.android.dc.domain.model.Timeout;
import com.draveza.android.dc.net.HostFallbackInterceptor;
import com.draveza.android.dc.net.HttpCallDispatcher;
import com.draveza.android.dc.net.HttpCallDispatcherBuilder;
import com.draveza.android.dc.net.RequestBuilder;
import com.draveza.android.dc.utils.ModelUtils;
import com.draveza.android.dc.utils.ThreadUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ConfigApiImpl implements ConfigApi {

    private static volatile ConfigApiImpl instance;

    private FileUtils fileUtils = new FileUtils();

    private ConfigApiImpl() {
    }

    public static ConfigApi getInstance() {
        if (instance == null) {
            synchronized (ConfigApiImpl.class) {
                if (instance == null) {
                    instance = new ConfigApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so that the cached and fresh configs never update timeouts at the same time;
     * since both run concurrently, whichever arrives last wins.
     */
    synchronized void applyConfig(JSONObject jsonObject) {
        ApiConfig.getInstance().updateTimeouts(jsonObject);
    }

    /**
     * Hosts are updated before the callback runs; if onSuccess throws, the same callback then gets
     * onFailure, so it can see both calls.
     */
    synchronized void applyBusinessConfig(JSONObject jsonObject, ResultCallback resultCallback) {
        ApiConfig.getInstance().updateSchemaHosts(jsonObject);
        try {
            resultCallback.onSuccess(jsonObject.toString());
        } catch (Throwable ex) {
            resultCallback.onFailure(ex);
        }
    }

    @Override
    public int verifyChannel(OkHttpClient client, String host) throws IOException {
        // Only the HTTP status matters, since the body is discarded; IOExceptions propagate to the
        // caller, whose client decides the timeouts.
        String verifyAddr = host + "/app/verify.channel";
        Request request = new RequestBuilder().setUrl(verifyAddr).setMethod(HttpMethod.GET).build();
        Response response = client.newCall(request).execute();
        response.close();
        return response.code();
    }

    @Override
    public void loadConfig(Context context) {
        //本地缓存的配置
        ThreadUtil.getInstance().runOnNetThread(new CdnConfigLoader(this, context));
        //http请求热更新配置
        HotConfigCallback hotConfigCallback = new HotConfigCallback(this, context);
        HttpCallDispatcher dp = new HttpCallDispatcherBuilder()
                .setAsync(true)
                .setCallback(RuntimeThread.EXECUTOR, hotConfigCallback)
                .build();
        String cfgHttpAddr = "https://static.sdk.example/gamesdk/dataSdkHotConfig.json";
        Request httpReq = new RequestBuilder().setUrl(cfgHttpAddr).setMethod(HttpMethod.GET).build();
        // Timeouts are read at call time, so values applied earlier shape this client; this
        // fixed-address request has no host fallback interceptor.
        Timeout timeout = ApiConfig.getInstance().getTimeout();
        dp.enqueue(new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .build(), httpReq);
    }

    @Override
    public void fetchTimeConfig(Context context, DataUpModel dataModel, ResultCallback callback) {
        // A fresh copy, so setting action_name to "config" leaves the caller's model unchanged.
        DataUpModel reqModel = new DataUpModel();
        ModelUtils.getInstance().copyFields(reqModel, dataModel);
        reqModel.setAction_name("config");
        Map<String, String> params = ModelUtils.getInstance().buildParams(reqModel);
        TimeConfigCallback timeCallback = new TimeConfigCallback(this, callback, context);
        // applyBusinessConfig can replace the host list, so later calls may pick a different host.
        String host = ApiConfig.getInstance().getSchemaHostList().bestSchemaHost();
        String timeConfAddr = host + "/app/time/conf";
        HttpCallDispatcher dp = new HttpCallDispatcherBuilder()
                .setAsync(true)
                .setCallback(RuntimeThread.MAIN, timeCallback)
                .build();
        Request timeConfigHttpReq = new RequestBuilder()
                .setUrl(timeConfAddr).setMethod(HttpMethod.POST).setParams(params).build();
        Timeout timeout = ApiConfig.getInstance().getTimeout();
        dp.enqueue(new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new HostFallbackInterceptor())
                .build(), timeConfigHttpReq);
    }


    @Override
    public void sendHeartbeat(DataUpModel dataModel) {
        Map<String, String> params = ModelUtils.getInstance().buildParams(dataModel);
        String host = ApiConfig.getInstance().getSchemaHostList().bestSchemaHost();
        String heartbeatAddr = host + "/app/time/heartbeat";
        HttpCallDispatcher dp = new HttpCallDispatcherBuilder()
                .setAsync(true)
                .setCallback(RuntimeThread.MAIN, null)
                .build();
        Request heartbeatHttpReq = new RequestBuilder()
                .setUrl(heartbeatAddr).setMethod(HttpMethod.POST).setParams(params).build();
        Timeout timeout = ApiConfig.getInstance().getTimeout();
        dp.enqueue(new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new HostFallbackInterceptor())
                .build(), heartbeatHttpReq);
    }

}
