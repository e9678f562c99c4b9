/*
 * Handles queued intents on a worker thread and posts a notification whose text is the "alert"
 * extra, opening the Unity activity when tapped. onHandleIntent passes the intent to
 * sendNotification, which reads the text and hands it to the two-argument overload that builds and
 * posts the notification. That overload picks a context the same way the broadcast receiver does.
 * It takes the activity from UnityPlayer.currentActivity and uses a fixed title without a ticker.
 */
package jp.welnoren.unityplugin.notification;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.welnoren.Fgo.player.AndroidPlugin;

public class LocalNotificationIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private static final String TAG = "GcmIntentService";

	/**
	 * The class name becomes the name of the IntentService worker thread.
	 */
	public LocalNotificationIntentService() {
		super(LocalNotificationIntentService.class.getName());
		
	}

	public LocalNotificationIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (!extras.isEmpty()) {
			
			Log.i(TAG, "Received: " + extras.toString());
			
			try {
				
				sendNotification(intent);
				// IntentService handles queued intents one at a time, so this pause delays the
				// next intent by five seconds; any exception from sending or the pause is only
				// logged.
				Thread.sleep(5000);
			}
			catch(Exception e) {
				Log.d(TAG, e.getMessage());
			}
		}
	}

	private void sendNotification(Intent intent) {
		Bundle data = intent.getExtras();

		String msg = data.getString("alert");
		sendNotification(intent, msg);
	}

	private void sendNotification(Intent intent, String msg) {

		Log.i(TAG, "SendNotification: " + intent.toString() + " " + msg);

		// Clock-derived id, as in the broadcast receiver: the time in 10 ms ticks, masked to a
		// non-negative int, keys both the pending intent and the notification.
		int period = (int)((System.currentTimeMillis()/10) & Integer.MAX_VALUE);

		Class<?> receiverClass;
		try {
			receiverClass = getClassLoader().loadClass("com.unity3d.player.UnityPlayerNativeActivity");
		}
		catch (ClassNotFoundException e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
			return;
		}
	    Activity activity = UnityPlayer.currentActivity;
		// Fall back to the service as context when the activity is finishing or getIsBoot() is
		// false.
		if(activity != null && (activity.isFinishing() || AndroidPlugin.getIsBoot()==false)) {
				activity = null;
		}

		Intent appIntent;
		if(activity != null) {
			appIntent = new Intent(activity, receiverClass);
		} else {
			appIntent = new Intent(this, receiverClass);
		}
		appIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		PendingIntent app_pendingIntent = null;
		if(activity != null) {
			app_pendingIntent = PendingIntent.getActivity(activity, period, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			app_pendingIntent = PendingIntent.getActivity(this, period, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}


		PackageManager pm = getPackageManager();
		ApplicationInfo appInfo;
		try {
			// Only the app's icon is read from this info; if the lookup fails nothing is posted.
			appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return;
		}

		try {
			NotificationCompat.Builder builder =
					new NotificationCompat.Builder(this)
					.setSmallIcon(appInfo.icon)
					.setContentTitle("GCM Notification")
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(app_pendingIntent);

			NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(period, builder.build());
		}
		catch(Exception e) {
			Log.d(TAG, e.getMessage());

		}
	}
}
