package com.draveza.android.dc.api;

import android.content.Context;

import com.draveza.android.dc.domain.model.DataUpModel;

import java.io.IOException;

import okhttp3.OkHttpClient;

/**
 * Config and heartbeat requests. verifyChannel blocks on the network, so Android rejects a call
 * from the main thread.
 */
public interface ConfigApi {

    /**
     * check schema host is good
     * @param client http client used for the check
     * @param schemaHost schemaHost
     * @return http code
     * @throws IOException if the request fails
     */
    int verifyChannel(OkHttpClient client, String schemaHost) throws IOException;

    /**
     * load config
     * @param context context used for the cached config
     */
    void loadConfig(Context context);

    /**
     * get time config
     * @param context context used for the cached config
     * @param dataModel data model
     * @param callback result callback
     */
    void fetchTimeConfig(Context context, DataUpModel dataModel, ResultCallback callback);

    /**
     * Send heartbeat
     * @param dataModel data model
     */
    void sendHeartbeat(DataUpModel dataModel);
}
