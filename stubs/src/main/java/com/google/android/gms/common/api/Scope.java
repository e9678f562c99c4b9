package com.google.android.gms.common.api;

/** Stand-in for Google Play services (not on the build path): see auth.api.signin.GoogleSignIn. */
public final class Scope {
    private final String uri;

    public Scope(String scopeUri) {
        uri = scopeUri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
