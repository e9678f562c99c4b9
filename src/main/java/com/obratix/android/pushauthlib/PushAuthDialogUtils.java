package com.obratix.android.pushauthlib;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.obratix.android.utils.LogUtils;

public class PushAuthDialogUtils {

    /**
     * True when this app's notifications are turned off, so the prompt page should open. Android
     * before 7.0 cannot tell, and gives false. GSPushHelper asks only once per process.
     */
    public static boolean checkAndPop(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && !manager.areNotificationsEnabled();
    }

    /**
     * Opens the system's notification settings of this app (its app details page before 8.0).
     */
    public static void goToSystemSetting(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("PushAuthDialogUtils", "no settings screen: " + e.getMessage());
        }
    }
}
