package com.draveza.android.dc.api;

/**
 * Result listener for config requests. onSuccess receives the response body as a string.
 */
public interface ResultCallback {

    /**
     * on success
     * @param result response body
     */
    void onSuccess(String result);

    /**
     * on fail
     * @param error failure cause
     */
    void onFailure(Throwable error);
}
