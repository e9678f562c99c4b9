/*
 * Static helpers let Unity code ask for one Android runtime permission through the current Unity
 * activity. sendPermissionRequest stores a receiver name and function name in static fields only
 * when the permission is not yet granted, then starts the request with request code 0. The getters
 * expose the stored names, and clear resets them to empty strings.
 */
package jp.welnoren.unityplugin.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

public class PermissionRequestPlugin {

    /**
     * An empty string means no receiver is stored.
     */
    private static String receiverName = "";

    private static String receiverFunctionName = "";

    public static String getReceiverName() {
        return receiverName;
    }

    public static String getReceiverFunctionName() {
        return receiverFunctionName;
    }

    private static void setReceiverName(String name) {
        receiverName = name;
    }

    public static void setReceiverFunctionName(String name) {
        receiverFunctionName = name;
    }

    public static void clear() {
        receiverName = "";
        receiverFunctionName = "";
    }

    public static boolean shouldShowRequestPermissionRationale(String permission) {
        Activity _activity = UnityPlayer.currentActivity;
        return ActivityCompat.shouldShowRequestPermissionRationale(_activity, permission);
    }

    public static void sendPermissionRequest(String permission, String receiverName, String receiverFunctionName) {
        Activity _activity = UnityPlayer.currentActivity;

        // 許可を結果すでに得てある場合
        if (_activity.getApplicationContext().checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED) {
            // Returns before storing names, so an already granted permission leaves earlier names
            // untouched.
            return;
        }

        setReceiverName(receiverName);
        setReceiverFunctionName(receiverFunctionName);

        String[] permissions = {permission};
        ActivityCompat.requestPermissions(_activity, permissions, 0);
    }

    public static boolean enabledRuntimePermission() {
        // True on API level 23 and above, where Android grants dangerous permissions at run time.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M); // （api23以上）
    }
}
