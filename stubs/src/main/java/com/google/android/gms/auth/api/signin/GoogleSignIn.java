package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in in Play services (play-services-auth, not on the build path), with
 * only the members the code calls; no Google service is reached and it gives no account by
 * itself. The client's sign-in intent (action {@link GoogleSignInClient#ACTION_SIGN_IN}) is started
 * by the caller for a result; the account comes from that result intent: a test answers it with
 * the extras {@link #EXTRA_ID} and {@link #EXTRA_SERVER_AUTH_CODE}, and
 * getSignedInAccountFromIntent gives a successful task with that account. Without an id it gives
 * a failed task (ApiException 12501, sign-in cancelled).
 */
public class GoogleSignIn {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_SERVER_AUTH_CODE = "server_auth_code";
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null || id.isEmpty()) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_SERVER_AUTH_CODE)), null);
    }
}
