/*
 * Receives push broadcasts and hands each intent on to GcmIntentService, holding a wake lock until
 * the service calls completeWakefulIntent.
 */
package jp.welnoren.unityplugin.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	protected static GcmBroadcastReceiver receiver;

	@Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.
        Log.i( "GcmBroadcastReceiver", "Receiver [" + intent.getAction() + "] [" + intent.getStringExtra("alert") + "]" );
        ComponentName comp = new ComponentName( context.getPackageName(), GcmIntentService.class.getName() );
        // setComponent redirects this same intent, extras included, to the service.
        startWakefulService( context, intent.setComponent(comp) );
        setResultCode( Activity.RESULT_OK );
    }

	/**
	 * Always returns true; it logs the result code only when the static receiver field is set.
	 */
	public static boolean GetStatus (){
		if( receiver != null ){
			Log.i( "GcmBroadcastReceiver", "Receiver " + receiver.getResultCode() );
		}
		return( true );
	}
}
