package jp.welnoren.Fgo.player;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

/**
 * The game's boot activity: the Unity activity, which records itself when created so the plugins
 * can reach it, and reports boot until it is destroyed.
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
