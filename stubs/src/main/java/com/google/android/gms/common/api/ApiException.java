package com.google.android.gms.common.api;

/** Stand-in for Google Play services (not on the build path): see auth.api.signin.GoogleSignIn. */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + statusMessage);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
