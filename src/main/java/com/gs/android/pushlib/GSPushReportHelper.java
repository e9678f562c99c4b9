/*
 * Registers the device's push token with a server by POSTing form-encoded fields to the configured
 * hosts in turn, until one answers HTTP 200. postRequest checks the token and the GSPushClient
 * config on the calling thread, builds the URL and body, then gives the network call to the
 * config's executor. A failed attempt calls postRequest again with the next host index. Attempts
 * therefore run one after another, and the chain ends on success or when the host list runs out.
 */
package com.gs.android.pushlib;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class GSPushReportHelper {

    private static final String TAG = "GSPushReportHelper";
    private static final String PARAM_USER_ID = "user_id";
    private static final String PARAM_GAME_ID = "game_id";
    private static final String PARAM_DEVICE_TOKEN = "device_token";
    private static final String PARAM_CLIENT_TYPE = "client_type";
    private static final String PARAM_LANGUAGE = "lang";
    private static final String PARAM_TIMEZONE = "timezone";
    /**
     * Milliseconds, used for both the connect and the read timeout of each attempt.
     */
    static final int NETWORK_TIMEOUT = 10 * 1000;

    //post
    public static void postRequest(final String mPushToken, final int tryTimes) {
        // tryTimes is the index of the host to try, starting at 0. With hosts [A, B], a call with
        // 0 posts to A. If A fails, 1 posts to B. If B also fails, 2 is not below the size 2, so
        // the chain stops with a log line.
        GSPushLog.i(TAG, "postRequest start");
        final GSPushConfig config = GSPushClient.getInstance().getGsConfig();
        if (TextUtils.isEmpty(mPushToken) || null == config) {
            GSPushLog.i(TAG, " mPushToken or config is null");
            return;
        }

        final IGSPushParams postParams = config.getPushParams();
        // The host list is read from the config again on every attempt, so a change to it affects
        // the retries still to come.
        if (null == postParams.getHost() || postParams.getHost().size() <= 0) {
            GSPushLog.e(TAG, "postHost is null");
            return;
        }
        if (tryTimes >= postParams.getHost().size()) {
            GSPushLog.e(TAG, "tryTimes is bigger than linesSize");
            return;
        }

        // A blank post path falls back to the default path, which is appended directly to the host
        // string.
        final String url = postParams.getHost().get(tryTimes) + (TextUtils.isEmpty(postParams.getPostPath()) ? "/apppush/client/devicetoken/save" : postParams.getPostPath());
        GSPushLog.i(TAG, "postRequest url=" + url + ",tryTimes=" + tryTimes);

        // Each value is percent-encoded, so an & or = inside a value cannot break the form body.
        final String urlParameters = PARAM_CLIENT_TYPE + "=" + Uri.encode(postParams.getClientType())
                + "&" + PARAM_GAME_ID + "=" + Uri.encode(postParams.getGameId())
                + "&" + PARAM_USER_ID + "=" + Uri.encode(postParams.getUserId())
                + "&" + PARAM_LANGUAGE + "=" + Uri.encode(postParams.getLanguage())
                + "&" + PARAM_TIMEZONE + "=" + Uri.encode(postParams.getTimezone())
                + "&" + PARAM_DEVICE_TOKEN + "=" + Uri.encode(mPushToken);

        // Worked out before the task is queued, so the retry inside run() knows which host comes
        // next.
        final int nextTryTimes = tryTimes + 1;

        GSPushClient.getInstance().getGsConfig().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                OutputStream out = null;
                InputStream inputStream = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestProperty("User-Agent", "Apifox/1.0.0 (https://www.apifox.cn)");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setReadTimeout(NETWORK_TIMEOUT);
                    connection.setConnectTimeout(NETWORK_TIMEOUT);

                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);

                    out = connection.getOutputStream();

                    out.write(urlParameters.getBytes());

                    // For HTTP error statuses HttpURLConnection throws here instead of returning a
                    // stream. Those responses take the catch path and still move on to the next
                    // host.
                    inputStream = connection.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuilder response = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    reader.close();
                    int responseCode = connection.getResponseCode();
                    GSPushLog.i(TAG, "responseCode=" + responseCode + ", response=" + response.toString());

                    // Any other status that reaches this point, a 201 included, also moves on to
                    // the next host.
                    if (responseCode != 200) {
                        postRequest(mPushToken, nextTryTimes);
                    }
                } catch (Exception e) {
                    GSPushLog.e(TAG, e.getMessage());
                    postRequest(mPushToken, nextTryTimes);
                } finally {
                    // Cleanup runs after every attempt. The retry was already queued above, so the
                    // next attempt can start before this connection is closed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            GSPushLog.e(TAG, e.getMessage());
                        }
                        GSPushLog.i(TAG, " inputStream close");
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            GSPushLog.e(TAG, e.getMessage());
                        }
                        GSPushLog.i(TAG, "outputStream close,postRequest done url=" + url);
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }
                }


            }
        });

    }
}
