package com.google.android.gms.common;

/** Stand-in for Google Play services (not on the build path): see auth.api.signin.GoogleSignIn. */
public final class Scopes {
    public static final String PROFILE = "profile";
    public static final String EMAIL = "email";
}
