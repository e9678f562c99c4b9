package androidx.core.app;

import android.app.Activity;
import android.os.Build;

/**
 * Stand-in for androidx.core's ActivityCompat (an Android archive not on the build path): the two
 * permission calls the code makes, handed to the Activity methods beneath (API 23+; below that
 * permissions are granted at install, so there is nothing to ask).
 */
public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
