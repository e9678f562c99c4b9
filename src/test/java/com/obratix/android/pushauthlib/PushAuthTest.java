/*
 * Checks the push-permission prompt that ObraTix initialization can open, using the
 * GameTestSupport helpers and a test server. With notifications on, initialize reports success at
 * once and starts nothing. With them off, it starts PushAuthActivity and holds back onInitSuccess
 * until the prompt closes, either from its close button or on return from the notification
 * settings. One test follows the prompt's events to TRACK_REPORT and the local database; another
 * waits for an APP_PUSH report that ties the device token to the logged-in user.
 */
package com.obratix.android.pushauthlib;

import static com.obratix.android.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import com.base.trackingdata.storage.database.DataBaseManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obratix.android.callbacklistener.GSCallback;
import com.obratix.android.net.NetPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ObraTix.initialize through the router, the push-permission prompt, tracking and the push-token
 * report, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAuthTest {

    /**
     * JUnit makes a new instance for each test, so initSuccess starts at 0 each time; the tests
     * expect exactly 1 (or 0 while the prompt is open), so a repeated onInitSuccess fails them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger initSuccess = new AtomicInteger();
    private final GSCallback callback = new GSCallback() {
        @Override
        public void didUserCenterViewClosed() {
        }

        @Override
        public void onInitSuccess() {
            initSuccess.incrementAndGet();
        }
    };

    @Test
    public void withNotificationsOnInitializeSucceedsWithoutThePrompt() {
        initialize(callback);
        assertEquals(1, initSuccess.get());
        // Robolectric leaves notifications enabled by default, so no started activity means the
        // prompt was skipped.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withNotificationsOffThePromptsCloseEndsInitAndItsEventsArePosted() {
        // Reports sent before this point are counted here, so only the ones this test causes are
        // searched.
        int posted = server.received(NetPath.TRACK_REPORT).size();
        ActivityController<PushAuthActivity> prompt = openPrompt();
        click(prompt.get(), "img_close");
        assertTrue(prompt.get().isFinishing());
        prompt.destroy();
        assertEquals(1, initSuccess.get());

        // The two events may come in separate reports, so the logs of every new report are joined
        // before both names are looked for.
        waitFor("the events posted", () -> {
            List<Map<String, String>> all = server.received(NetPath.TRACK_REPORT);
            String logs = "";
            for (Map<String, String> fields : all.subList(posted, all.size())) {
                logs += fields.get("logs");
            }
            return logs.contains("push_auth_show") && logs.contains("push_auth_close");
        });
        DataBaseManager db = DataBaseManager.getInstance(app);
        // The rows are read only once queryCountUploaded gives 0, after the upload has run.
        waitFor("the rows marked", () -> db.queryCountUploaded() == 0);
        assertEquals("push_auth_close", db.queryLatestBean("push_auth_close").getEventId());
        assertEquals("pushauth", db.queryLatestBean("push_auth_show").getPageName());
    }

    @Test
    public void thePromptsSettingsButtonOpensTheAppsNotificationSettings() {
        ActivityController<PushAuthActivity> prompt = openPrompt();
        click(prompt.get(), "tv_submit");
        Intent settings = nextIntent();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Pausing and resuming plays the return from the settings screen; the prompt finishes on
        // that resume and only then reports init.
        prompt.pause().resume();
        assertTrue(prompt.get().isFinishing());
        prompt.destroy();
        assertEquals(1, initSuccess.get());
    }

    @Test
    public void afterLoginThePushTokenReachesTheServerWithTheUserId() {
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is JVM-wide, so it is set to a known id for the timezone field and
        // restored in finally, keeping other tests unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+8"));
        try {
            tokenReachesTheServerWithTheUserId();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void tokenReachesTheServerWithTheUserId() {
        initialize(callback);
        String phone = newPhone();
        register(phone, "secret123");
        Result result = new Result();
        passwordLogin(startLogin(result), phone, "secret123");
        await(result);
        String uid = succeeded(result).getString("uid");

        waitFor("the token", () -> {
            // Within a poll, the first report for this uid decides the result; if its fields
            // differ, that poll gives false even when a later report would match.
            for (Map<String, String> fields : server.received(NetPath.APP_PUSH)) {
                if (uid.equals(fields.get("user_id"))) {
                    return FirebaseInstanceId.getInstance().getToken().equals(fields.get("device_token"))
                            && "test_app_key".equals(fields.get("game_id")) && "Etc/GMT+8".equals(fields.get("timezone"));
                }
            }
            return false;
        });
    }

    private ActivityController<PushAuthActivity> openPrompt() {
        // Notifications are turned off before initialize so that it opens the prompt and does not
        // report success.
        shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        initialize(callback);
        Intent intent = nextIntent(PushAuthActivity.class);
        // The prompt is started from the application context, not from an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(0, initSuccess.get());
        // setup runs the prompt through create, start and resume; idle then runs whatever it
        // posted to the main looper.
        ActivityController<PushAuthActivity> prompt = Robolectric.buildActivity(PushAuthActivity.class, intent).setup();
        idle();
        return prompt;
    }
}
