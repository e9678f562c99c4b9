package com.facebook;

/** Stand-in for the Facebook Android SDK (not on the build path): see com.facebook.login.LoginManager. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
