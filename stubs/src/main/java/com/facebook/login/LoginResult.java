package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for the Facebook Android SDK (not on the build path): see com.facebook.login.LoginManager. */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
