/*
 * Schedules and cancels, through AlarmManager, the broadcasts that
 * LocalNotificationBroadcastReceiver turns into notifications. Both paths build their intent with
 * GetPendingIntent, so one notification_id selects the same alarm for setting and for cancelling.
 */
package jp.welnoren.unityplugin.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

import jp.welnoren.Fgo.player.AndroidPlugin;

public class LocalNotificationPlugin {

	private static final String TAG = "LocalNotification";

	public static Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	static public void SetLocalNotification(String message, int interval, int notification_id) {
		Log.v(TAG, "SetLocalNotification");
		
		Activity activity = getActivity();
		PendingIntent sender = GetPendingIntent(message, notification_id);
		if(sender == null) {
			return;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// interval is in seconds from now; 60 fires a minute later, and RTC_WAKEUP wakes the
		// device for it.
		cal.add(Calendar.SECOND, interval);

		AlarmManager am = (AlarmManager)activity.getSystemService(Activity.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	static public void CancelLocalNotification(int notification_id) {
		Log.v(TAG, "CancelLocalNotification");

		// Pending intents match on request code and intent, not extras, so the null message still
		// finds the alarm set for this id.
		PendingIntent sender = GetPendingIntent(null, notification_id);
		if(sender == null) {
			return;
		}

		AlarmManager am = (AlarmManager)AndroidPlugin.getActivity().getSystemService(Activity.ALARM_SERVICE);
		am.cancel(sender);
	}

	static private PendingIntent GetPendingIntent(String message, int notification_id) {
		Activity activity = getActivity();

		Intent intent = new Intent(activity, LocalNotificationBroadcastReceiver.class);
		intent.putExtra("notification_id", notification_id);
		intent.putExtra("alert", message);
		
		// notification_id is the request code; FLAG_UPDATE_CURRENT replaces the extras of an
		// existing match, and setting it again replaces the earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(activity, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return sender;
	}
}
