package jp.welnoren.Fgo.player;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import jp.welnoren.unityplugin.permission.PermissionRequestPlugin;

/**
 * The game's boot activity: the Unity activity, which records itself when created so the plugins
 * can reach it, and reports boot until it is destroyed. It hands the answer to a
 * PermissionRequestPlugin request to the receiver stored for it: "true" granted, "false" not.
 */
public class AndroidPlugin extends UnityPlayerNativeActivity {
	private static Activity bootActivity;
	private static boolean isBoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bootActivity = this;
		isBoot = true;
	}

	@Override
	protected void onDestroy() {
		if (bootActivity == this) {
			isBoot = false;
			bootActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		UnityPlayer.UnitySendMessage(PermissionRequestPlugin.getReceiverName(),
				PermissionRequestPlugin.getReceiverFunctionName(), String.valueOf(granted));
		PermissionRequestPlugin.clear();
	}

	public static Activity getActivity() {
		return bootActivity;
	}

	public static Activity getBootActivity() {
		return bootActivity;
	}

	public static boolean getIsBoot() {
		return isBoot;
	}
}
