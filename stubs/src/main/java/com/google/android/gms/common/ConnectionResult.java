package com.google.android.gms.common;

/** Stand-in for Google Play services (not on the build path): see auth.api.signin.GoogleSignIn. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
