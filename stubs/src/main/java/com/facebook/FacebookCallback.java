package com.facebook;

/** Stand-in for the Facebook Android SDK (not on the build path): see com.facebook.login.LoginManager. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
