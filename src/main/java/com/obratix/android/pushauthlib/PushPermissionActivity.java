/*
 * Activity with no layout that requests the notification permission and finishes within the same
 * onCreate.
 */
package com.obratix.android.pushauthlib;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.obratix.android.utils.LogUtils;

public class PushPermissionActivity extends Activity {
    private String TAG = "PushPermissionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPushPermissions();
        finish();
    }

    private void requestPushPermissions() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); earlier
        // versions need no request, so only a log line is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LogUtils.d(TAG, "start request push permission");
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
        } else {
            LogUtils.d(TAG, "hava had  push permission");

        }
    }
}
