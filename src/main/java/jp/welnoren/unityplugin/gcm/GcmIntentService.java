/*
 * Runs on the IntentService worker thread for each intent that GcmBroadcastReceiver forwards, and
 * turns it into a status-bar notification. Send-error and deleted messages post the extras as
 * text, while regular messages post their "alert" extra and then sleep for five seconds. The
 * notification opens the Unity activity class, which is built from the live Unity activity when it
 * is usable and otherwise from the service. Each notification gets a time-derived id that serves
 * both as its notification id and as its pending-intent request code. The wake lock is released at
 * the end of every pass through onHandleIntent.
 */
package jp.welnoren.unityplugin.gcm;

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

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import jp.welnoren.Fgo.player.AndroidPlugin;

public class GcmIntentService extends IntentService {
	private static final String TAG = "GcmIntentService";
	public static final int NOTIFICATION_ID = 1;

    /**
     * Android creates declared services through a public no-argument constructor.
     */
    public GcmIntentService() {
        super( GcmIntentService.class.getName() );
    }

    public GcmIntentService(String serviceClass) {
        super(serviceClass);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // An intent with empty extras posts nothing, but still reaches the wake-lock release
        // below.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification(intent, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(intent, "Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Received: " + extras.toString());
                try {
                    sendNotification(intent);
                    // Keeps the worker thread, and so the wake lock, busy for five seconds after
                    // posting; exceptions from either step are only logged.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }
        // Must run after every branch to release the wake lock taken by startWakefulService in the
        // receiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Intent intent) {
        Bundle extras = intent.getExtras();
        String alert = extras.getString("alert");
        sendNotification(intent, alert);
    }

    private void sendNotification(Intent intent, String alert) {
        String msg = "SendNotification: " + intent.toString() + " " + alert;
        Log.i(TAG, msg);

        long millis = System.currentTimeMillis();
        // Dividing by 10 gives a value that changes every 10 ms, and the mask keeps the low 31
        // bits so the int is never negative; two notifications within the same 10 ms share an id.
        int id = (int)((millis / 10L) & 0x7FFFFFFF);
        PendingIntent contentIntent;

        // Mainアクティビティ経由で起動するように
        Class<?> cls = null;
        try {
            // The class is loaded by name; if it is absent, no notification is posted.
            cls = this.getClassLoader().loadClass("com.unity3d.player.UnityPlayerNativeActivity");
        } catch (ClassNotFoundException e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
            return;
        }

        Activity activity = null;
        // The current Unity activity is used only when it exists, is not finishing and
        // AndroidPlugin reports it has booted; otherwise the service context builds the intent.
        if(UnityPlayer.currentActivity != null && (!UnityPlayer.currentActivity.isFinishing()
                && AndroidPlugin.getIsBoot() == true)) {
            activity = UnityPlayer.currentActivity;
        }
        Intent nextIntent = null;
        if(activity != null) {
            nextIntent = new Intent(activity, cls);
        }else{
            nextIntent = new Intent(this, cls);
        }

        // Brings an existing instance of the activity forward instead of stacking a new one.
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if(activity != null) {
            // Using the time-based id as the request code keeps each pending intent distinct, and
            // FLAG_UPDATE_CURRENT refreshes a matching one.
            contentIntent = PendingIntent.getActivity(activity, id, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            contentIntent = PendingIntent.getActivity(this, id, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        int icon = 0;
        PackageManager pm = this.getPackageManager();
        try{
            // The small icon is the application's own icon; if the package lookup fails, the
            // notification is dropped.
            ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            icon = ai.icon;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
            return;
        }

        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(icon)
                    .setContentTitle("GCM Notification")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                    .setContentText(alert)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(contentIntent);
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the same id as the pending intent keeps the two paired; any failure
            // while building or posting is only logged.
            mNotificationManager.notify(id, mBuilder.build());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }
}
