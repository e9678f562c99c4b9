package com.obratix.android.pay.model;

/**
 * A billing response code with its message, carried by IabException.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
