/*
 * Retries a call against other scheme-and-host pairs from ApiConfig's list. On a non-200 answer or
 * an IOException it asks HostSelector for the next index whose host passes a check, swaps only the
 * scheme and host into the request, and tries again. Index 0 stands for the request's own host,
 * which has already been tried. A 200 lets the list re-sort around the host that answered, and at
 * the last index any answer or exception goes up as is.
 */
package com.draveza.android.dc.net;

import android.net.Uri;
import android.text.TextUtils;

import com.draveza.android.dc.api.ApiConfig;
import com.draveza.android.dc.domain.model.SchemaHostList;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HostFallbackInterceptor implements Interceptor {

  private static Request replaceHost(String host, Request request) {
    if(!TextUtils.isEmpty(host)){
      Uri schemaHost = Uri.parse(host);
      if (schemaHost != null) {
        HttpUrl httpUrl =
            request.url().newBuilder().scheme(schemaHost.getScheme()).host(schemaHost.getHost()).build();
        request = request.newBuilder().url(httpUrl).build();
      }
    }
    return request;
  }

  @Override public final Response intercept(Chain chain) throws IOException {
      SchemaHostList schemaHostList = ApiConfig.getInstance().getSchemaHostList();
      ArrayList hosts = schemaHostList.getSchemaHostList();

      Request request = chain.request();
      int selectHostIndex = 0;
      do {
        try {
          Response response = chain.proceed(request);
          // With hosts [A, B, C], a 503 at index 0 probes from B; if only C passes, the index
          // becomes 2 and C's answer is returned whatever its code.
          if (response.code() != 200) {
            if (selectHostIndex < hosts.size() - 1) {
              // the failed response is discarded before retrying on the next usable host
              response.close();
              selectHostIndex = HostSelector.probeHosts(selectHostIndex + 1, hosts);
              request = replaceHost((String) hosts.get(selectHostIndex), request);
              continue;
            }
          } else {
            HttpUrl url = request.url();
            schemaHostList.sortSchemaHosts(url.scheme(), url.host());
          }
          return response;
        } catch (IOException e) {
          if (selectHostIndex >= hosts.size() - 1) {
            throw e;
          }
          selectHostIndex = HostSelector.probeHosts(selectHostIndex + 1, hosts);
          request = replaceHost((String) hosts.get(selectHostIndex), request);
        }
      } while (selectHostIndex < hosts.size());
      return null;
  }
}
