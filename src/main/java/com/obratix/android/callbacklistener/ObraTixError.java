/*
 * Holds an error code and message that are fixed at construction, since both fields are final and
 * there is no setter; the getters only read them back.
 */
package com.obratix.android.callbacklistener;

/**
 * Error code and message handed to the game's listeners.
 */
public class ObraTixError {

    private final int errorCode;
    private final String errorMessage;

    public ObraTixError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
