package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook Android SDK's login (the SDK is not on the build path), with only the
 * members the code calls; no Facebook service is reached and it gives no account by itself.
 * logInWithReadPermissions starts an activity for result (action {@link #ACTION_LOGIN}, request
 * code {@link #REQUEST_CODE}); where nothing answers that action the login reports cancel. The
 * account comes from the result intent: a test answers that request with RESULT_OK and the extras
 * {@link #EXTRA_USER_ID} and {@link #EXTRA_TOKEN}, and the activity hands the result to
 * CallbackManager.onActivityResult, which reports onSuccess with that token. Anything else (no
 * extras, another result code) reports onCancel.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";

    private static final LoginManager instance = new LoginManager();
    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            for (FacebookCallback<LoginResult> callback : callbacks.values()) {
                callback.onCancel();
            }
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Called by CallbackManager.onActivityResult. */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback;
        synchronized (this) {
            callback = callbacks.get(callbackManager);
        }
        if (requestCode != REQUEST_CODE || callback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
            AccessToken accessToken = new AccessToken(token, userId);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
