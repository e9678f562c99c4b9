package com.draveza.android.dc.net;

import com.draveza.android.dc.api.ApiConfig;
import com.draveza.android.dc.api.ConfigApiImpl;
import com.draveza.android.dc.domain.model.Timeout;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class HostSelector{

    /**
     * Checks hosts in order from startIndex, using a client with the verify timeouts and no
     * connection retry. It returns the first index that answers 200, and an IOException counts as
     * a failed check. If none passes it returns the last index, so the caller tries the last host
     * and passes up its answer. For a null list it returns startIndex unchanged.
     */
    public static int  probeHosts(int startIndex, List<String> schemaHostList) {
        if (schemaHostList != null) {
            int count = schemaHostList.size();
            Timeout timeout = ApiConfig.getInstance().getVerifyTimeout();
            OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(timeout.getConnectTimeout(),
                TimeUnit.MILLISECONDS).readTimeout(timeout.getReadTimeout(),
                TimeUnit.MILLISECONDS).retryOnConnectionFailure(false).build();
            for (; startIndex < count; ++startIndex) {
                String schemaHost = schemaHostList.get(startIndex);
                try {
                    int httpStatusCode =
                            ConfigApiImpl.getInstance().verifyChannel(httpClient,schemaHost);
                    if (httpStatusCode == 200) {
                        return startIndex;
                    }
                } catch (IOException e) {
                    //ignore
                }
            }
            return count - 1;
        }
        return startIndex;
    }

}
