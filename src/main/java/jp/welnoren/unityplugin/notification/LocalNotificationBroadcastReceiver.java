/*
 * Posts a system notification when a scheduled broadcast arrives, showing the "alert" extra as its
 * text. onReceive reads the extras, loads the Unity activity class by name and builds a tap intent
 * that reorders that activity to the front. It then takes the app icon from the package manager
 * and posts through NotificationManager. The id used for both the pending intent and the
 * notification comes from the clock, not from the "notification_id" extra, which is only logged.
 */
package jp.welnoren.unityplugin.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import jp.welnoren.Fgo.player.AndroidPlugin;

public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "LocalNotificationBroadcastReceiver";
	
	static protected LocalNotificationBroadcastReceiver receiver = null;

	/**
	 * Logs the static receiver's last result code when one is set; returns true in every case.
	 */
	public static boolean GetStatus()
	{
		if(receiver != null)
		{
			Log.i("GcmBroadcastReceiver", "Receiver " + receiver.getResultCode());
		}
		return true;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		int notification_id = extras.getInt("notification_id", 0);
		String message = extras.getString("alert");
		Log.i(TAG, "onReceive: [" + notification_id + "] " + message);
		
		// Current time in 10 ms ticks, masked to a non-negative int. It is both request code and
		// notification id, so each post gets its own entry instead of replacing an earlier one;
		// for example 1234567 ms gives 123456.
		int period = (int)((System.currentTimeMillis()/10) & Integer.MAX_VALUE);

		Class<?> receiverClass;
		try {
			// If the class can't be loaded, the method returns and no notification is posted.
			receiverClass = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerNativeActivity");
		}
		catch (ClassNotFoundException e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
			return;
		}
		
		Activity activity = AndroidPlugin.getBootActivity();
		if(activity != null) {
			Log.i(TAG, "UnityPlayer.currentActivity: " + activity.isFinishing() + " " + AndroidPlugin.getIsBoot());
			// The boot activity is the intent context only while it is not finishing and
			// getIsBoot() is true; otherwise the receiver's context is used.
			if(activity.isFinishing() || AndroidPlugin.getIsBoot()==false) {
				activity = null;
			}
		} else {
			Log.i(TAG, "UnityPlayer.currentActivity: null");
		}
		
		Intent appIntent;
		if(activity != null) {
			appIntent = new Intent(activity, receiverClass);
		} else {
			appIntent = new Intent(context, receiverClass);
		}
		appIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		PendingIntent app_pendingIntent = null;
		if(activity != null) {
			app_pendingIntent = PendingIntent.getActivity(activity, period, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			app_pendingIntent = PendingIntent.getActivity(context, period, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} 
		
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} 
		catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return;
		}


		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(context)
				.setSmallIcon(appInfo.icon)
				.setTicker(message)
				.setContentTitle("Local Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(app_pendingIntent);
		
		Log.i(TAG, "notify: [" + period + "] " + message);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(period, builder.build());
	}
}
