/*
 * Calls the plugins' static entry points as Unity would, with the AndroidPlugin activity running,
 * and checks the results through Robolectric shadows. Messages bound for Unity are read from
 * UnityPlayer.sent as arrays of receiver, method and argument. The tests cover local-notification
 * alarms, purchases against the unpaid billing store, a GCM message that starts GcmIntentService
 * under a wake lock, and runtime permission requests.
 */
package jp.welnoren.unityplugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Method;
import java.util.List;

import jp.welnoren.Fgo.player.AndroidPlugin;
import jp.welnoren.unityplugin.charge.ChargeServicePlugin;
import jp.welnoren.unityplugin.gcm.GcmBroadcastReceiver;
import jp.welnoren.unityplugin.gcm.GcmIntentService;
import jp.welnoren.unityplugin.notification.LocalNotificationPlugin;
import jp.welnoren.unityplugin.permission.PermissionRequestPlugin;

/** The Unity plugins as Unity calls them: static methods, with the game's boot activity running. */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AndroidPlugin activity;

    /**
     * Each test gets a fresh activity and an empty UnityPlayer.sent, so the message indexes 0 and
     * 1 count only that test's messages.
     */
    @Before
    public void bootGame() {
        activity = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        UnityPlayer.sent.clear();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * String.valueOf turns a missing text into "null" rather than throwing, so a mismatch shows up
     * as a failed assertEquals.
     */
    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void localNotificationAlarmPostsTheMessageAndCancelRemovesIt() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The delay is in seconds: 600 s is 600,000 ms, and the check for more than 590,000 ms
        // ahead leaves 10 s for the time spent between scheduling and reading the clock.
        LocalNotificationPlugin.SetLocalNotification("Stamina is full", 600, 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 590_000);

        // Firing only delivers the alarm's intent; idling the main looper lets the receiver run
        // and post the notification.
        alarms.fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Stamina is full", text(n));
        assertEquals(com.obratix.android.R.drawable.obratix_app_icon, n.getSmallIcon().getResId()); // the app's icon
        assertEquals(UnityPlayerNativeActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Id 8 is scheduled before id 7 is cancelled, so one alarm left, carrying "Event starts",
        // shows that cancel goes by id.
        LocalNotificationPlugin.SetLocalNotification("Event starts", 60, 8);
        LocalNotificationPlugin.CancelLocalNotification(7);
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals("Event starts", shadowOf(left.get(0).operation).getSavedIntent().getStringExtra("alert"));
    }

    @Test
    public void unpaidStoreListsProductsAndEndsAPurchaseAsCancel() {
        // AsyncTask work runs inline, so after each call only the billing callbacks posted to the
        // main looper are left, and idle runs them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertTrue(ChargeServicePlugin.InitializeProduct("key", "gem_60,gem_300"));
        // The store's setup and product answers are still queued here, so the plugin reports busy
        // with result -1; after idle, the result is 0 and every asked id is listed.
        assertTrue(ChargeServicePlugin.IsBusyInitializeProduct());
        assertEquals(-1, ChargeServicePlugin.GetInitializeResult());
        shadowOf(getMainLooper()).idle();
        assertFalse(ChargeServicePlugin.IsBusyInitializeProduct());
        assertEquals(0, ChargeServicePlugin.GetInitializeResult());
        assertEquals("gem_60,gem_300", ChargeServicePlugin.GetProductList());

        // The unpaid store ends every purchase flow as USER_CANCELED, which the plugin turns into
        // OnPaymentCancel and response -1005, with no receipt data.
        ChargeServicePlugin.PaymentProduct("gem_60", "order-1");
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(new String[]{"Accounting", "OnPaymentCancel", "[Cancel]"}, UnityPlayer.sent.get(0));
        assertEquals(-1005, ChargeServicePlugin.GetReceiptResponse());
        assertNull(ChargeServicePlugin.GetReceiptData());

        // nothing was bought: the receipt check and the consume both report "not owned"
        ChargeServicePlugin.PaymentCheck("gem_60", "order-1", "client", "secret");
        // 8 is BillingResponseCode.ITEM_NOT_OWNED.
        assertEquals(8, ChargeServicePlugin.GetReceiptResponse());
        // The stored response is reset to 0 first, so an 8 after the consume can only come from
        // the consume itself.
        ChargeServicePlugin.SetReceiptResult(0, null);
        ChargeServicePlugin.PaymentConsume("token-1", "{\"productId\":\"gem_60\",\"purchaseToken\":\"token-1\"}", "1");
        assertEquals(8, ChargeServicePlugin.GetReceiptResponse());
        assertNull(ChargeServicePlugin.GetReceiptData());
        ChargeServicePlugin.OnDestory();
    }

    @Test
    public void gcmMessagePostsItsNotificationAndReleasesTheWakeLock() throws Exception {
        assertTrue(GcmBroadcastReceiver.GetStatus());
        // A broadcast with the C2DM receive action reaches GcmBroadcastReceiver, which starts the
        // service and takes a wake lock.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Maintenance at 3:00"));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // the service shows the notification, then holds its worker for 5 s: interrupt that wait
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        // onHandleIntent is protected in IntentService, so it is reached by reflection and run on
        // its own thread because it blocks.
        Method handle = GcmIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                // The worker gets the very intent the receiver started, so the wake-lock id that
                // intent carries is the one released.
                handle.invoke(service, started);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        worker.start();
        // Polls for up to 100 × 20 ms = 2 s for the notification, then interrupts the wait; join
        // makes sure the worker's last steps, including the lock release, have run before the
        // asserts.
        for (int i = 0; i < 100 && notifications().size() == 0; i++) {
            Thread.sleep(20);
        }
        worker.interrupt();
        worker.join();
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("GCM Notification", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Maintenance at 3:00", text(n));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void permissionAnswersReachTheStoredReceiverAndAGrantedOneIsNotAsked() {
        PermissionRequestPlugin.sendPermissionRequest(Manifest.permission.CAMERA, "PermissionCenter", "OnCameraAnswer");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Answering with the request's own code sends "true" to the stored receiver and method,
        // after which the receiver name is cleared to "".
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new String[]{"PermissionCenter", "OnCameraAnswer", "true"}, UnityPlayer.sent.get(0));
        assertEquals("", PermissionRequestPlugin.getReceiverName());

        PermissionRequestPlugin.sendPermissionRequest(Manifest.permission.RECORD_AUDIO, "PermissionCenter", "OnMicAnswer");
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertArrayEquals(new String[]{"PermissionCenter", "OnMicAnswer", "false"}, UnityPlayer.sent.get(1));

        // With the camera already granted, no new request is made: the last request is still
        // RECORD_AUDIO, and "Other" is not stored as receiver.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionRequestPlugin.sendPermissionRequest(Manifest.permission.CAMERA, "Other", "OnResult");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", PermissionRequestPlugin.getReceiverName());
    }
}
