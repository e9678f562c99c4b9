/*
 * Turns a url, a method and a parameter map into an OkHttp Request: GET parameters go into the
 * query string, POST parameters into a form body, and any other method ignores them.
 */
package com.draveza.android.dc.net;

import android.net.Uri;
import android.text.TextUtils;

import com.draveza.android.dc.domain.model.HttpMethod;

import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Request;

public final class RequestBuilder {

  private String url;
  private HttpMethod method;
  private Map params;

  public final RequestBuilder setMethod(HttpMethod method) {
    this.method = method;
    return this;
  }

  public final RequestBuilder setUrl(String url) {
    this.url = url;
    return this;
  }

  public final RequestBuilder setParams(Map params) {
    this.params = params;
    return this;
  }

  public final Request build() {
    // A null or empty url yields null instead of a Request, so callers must check the result.
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    Request.Builder builder = new Request.Builder();

    StringBuilder stringBuilder = new StringBuilder(url);
    Map params = this.params;
    if (params != null && !params.isEmpty()) {
      // GET params are appended only when the url has no '?' yet, otherwise they are dropped. Keys
      // go in unencoded, values via String.valueOf and URL-encoded, in map order: {a=1, b=x&y}
      // gives "url?a=1&b=x%26y".
      if (method == HttpMethod.GET && !url.contains("?")) {
        stringBuilder.append('?');
        for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) this.params.entrySet()) {
          stringBuilder.append(entry.getKey()).append('=');
          stringBuilder.append(Uri.encode(String.valueOf(entry.getValue())));
          stringBuilder.append('&');
        }
        // Drops the trailing '&' left after the last pair.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
      } else if (method == HttpMethod.POST) {
        // FormBody encodes names and values itself, so there is no Uri.encode here, unlike in the
        // GET branch.
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) this.params.entrySet()) {
          formBuilder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        builder.post(formBuilder.build());
      }
    }
    // OkHttp rejects a string that is not a valid http or https url with an
    // IllegalArgumentException.
    builder.url(stringBuilder.toString());

    return builder.build();
  }
}
