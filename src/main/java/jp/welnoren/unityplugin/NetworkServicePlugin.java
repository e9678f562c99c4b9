/*
 * Static helpers that a Unity game calls to find the current activity and run a background
 * registration task. CheckServices must succeed before EntryRegister, because EntryRegister
 * rejects a null mainActivity and only CheckServices fills it from UnityPlayer.currentActivity.
 * The static flag isRegisterTaskBusy is shared with the task: it is set true just before execute
 * and cleared in doInBackground, so IsRegisterTaskBusy lets the caller poll for completion, while
 * GetRegisterId returns regid.
 */
package jp.welnoren.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NetworkServicePlugin
{
    protected static Activity mainActivity;

    protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    protected static Context mainContext;

    protected static int gpsResultCode;
    protected static boolean isRegisterTaskBusy;
    protected static String regid = "";
    
    protected  static AsyncTask<Void, Void, Void> registerTask;

    private static final String TAG = "NetworkServicePlugin";
    public static Activity GetActivity()
    {
        return UnityPlayer.currentActivity;
    }

    public static boolean CheckServices()
    {
        // Looks up the activity and its application context once and caches them; later calls skip
        // the lookup and return true.
        if(mainActivity == null)
        {
            mainActivity = GetActivity();
            if(mainActivity == null)
            {
                Log.i(TAG, "isGooglePlayServicesAvailable no activity");
                return false;
            }

            mainContext = mainActivity.getApplicationContext();
        }
        
        Log.i(TAG, "isGooglePlayServicesAvailable start ");
        
        Log.i(TAG, "isGooglePlayServicesAvailable result [" + gpsResultCode + "]");
        
        return true;
    }

    public static boolean EntryRegister(String objectName)
    {
        Log.d("EntryRegister Native  ",objectName);

        // Reset first so that a call rejected below leaves the flag false.
        isRegisterTaskBusy = false;
        
        if(mainActivity == null)
        {
            Log.i("", "activity null error");
            return false;
        }
        
        if(!CheckServices())
        {
            Log.i("", "Google Play Services APK\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093");
            return false;
        }

        
        // objectName is only logged; the task itself just logs regid and clears the busy flag.
        registerTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                
                Log.i(TAG, "\u9001\u4fe1\u5bfe\u8c61\u306e\u30ec\u30b8\u30b9\u30c8\u30ec\u30fc\u30b7\u30e7\u30f3ID: " + regid);

                isRegisterTaskBusy = false;
                
                return null;
            }
            
            @Override
            protected void onPostExecute(Void aVoid)
            {
                // Runs on the UI thread after doInBackground and drops the reference to the
                // finished task.
                registerTask = null;
            }
        };

        // Set before execute so that a poll right after this call sees true until the background
        // step clears it.
        isRegisterTaskBusy = true;
        
        registerTask.execute(null, null, null);

        return true;
    }

    public static boolean IsRegisterTaskBusy()
    {
        return isRegisterTaskBusy;
    }

    public static String GetRegisterId()
    {
        return regid;
    }
}
