package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.base.trackingdata.storage.database.DataBaseManager;
import com.obratix.android.activity.LicenseAgreementActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.CollectApiTask;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.GSCallback;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.pushauthlib.GSPushHelper;
import com.obratix.android.server.StandInServer;
import com.obratix.android.utils.AreaDefault;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Shared steps of the tests that go through ObraTix: one stand-in server per test JVM (obratix.host
 * points at it), a game activity, ObraTix.initialize with the SDK's process-wide statics reset
 * (Robolectric keeps one class loader across test classes), and the login/register screens
 * driven as a user would. Looper mode is PAUSED: idle() runs what was posted to the main looper.
 */
public final class GameTestSupport {

    public static final StandInServer server = new StandInServer();
    private static final AtomicInteger phones = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    static {
        try {
            System.setProperty("obratix.host", server.start());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a CallbackListener heard (it is called on the SDK's worker thread). */
    public static class Result implements CallbackListener {
        public volatile Bundle bundle;
        public volatile ObraTixError error;

        @Override
        public void onSuccess(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void onFailed(ObraTixError error) {
            this.error = error;
        }

        @Override
        public void onError(ObraTixError error) {
            this.error = error;
        }

        public boolean isDone() {
            return bundle != null || error != null;
        }
    }

    private GameTestSupport() {
    }

    public static Activity initialize() {
        return initialize(new GSCallback() {
            @Override
            public void didUserCenterViewClosed() {
            }

            @Override
            public void onInitSuccess() {
            }
        });
    }

    /**
     * Resets the statics, starts a game activity and initializes the SDK on it; returns once the
     * config has arrived.
     */
    public static Activity initialize(GSCallback callback) {
        reset();
        server.setNotice(1, 0, "", "");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ObraTix.initialize(false, game, "test_app_key", "1", "test_secret", "1", null, callback);
        waitFor("config", () -> (Boolean) field(BSAuthApiConifg.class, "isCompleteConfig").get(null));
        return game;
    }

    private static void reset() {
        try {
            field(ObraTix.class, "mInstance").set(null, null);
            field(BSAuthApiConifg.class, "apiConfig").set(null, null);
            field(BSAuthApiConifg.class, "isCompleteConfig").set(null, false);
            field(BSAuthApiConifg.class, "isCompletePayConfig").set(null, false);
            field(CollectApiTask.class, "collectApiTask").set(null, null);
            // its 10-minute cache replay thread can start only once per process
            field(CollectApiTask.class, "mThread").set(null, new Thread());
            // the tracking database of the last test's application is gone; the push prompt check runs once
            field(DataBaseManager.class, "INSTANCE").set(null, null);
            field(GSPushHelper.class, "isCheckOnlyOnce").set(null, false);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        ObraTixHelper.lockMap.clear();
        ObraTixHelper.resultMap.clear();
        AreaDefault.mCountries.clear();
    }

    private static Field field(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds (20 s at most). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        fail("timed out waiting for " + what);
    }

    public static void await(Result result) {
        waitFor("the listener", () -> result.isDone());
    }

    /** The next activity the SDK starts, which must be of class cls. */
    public static Intent nextIntent(Class<? extends Activity> cls) {
        Intent next = nextIntent();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The next intent the SDK starts an activity with. */
    public static Intent nextIntent() {
        Intent[] next = new Intent[1];
        waitFor("a started activity", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds the next started activity, as the system would show it. */
    public static <T extends Activity> T open(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls, nextIntent(cls)).setup().get();
        idle();
        return activity;
    }

    public static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    public static void type(Activity activity, String idName, String text) {
        ((TextView) activity.findViewById(id(idName))).setText(text);
    }

    public static String text(Activity activity, String idName) {
        return ((TextView) activity.findViewById(id(idName))).getText().toString();
    }

    public static void click(Activity activity, String idName) {
        assertTrue(idName, activity.findViewById(id(idName)).performClick());
        idle();
    }

    /** A phone number no test used before. */
    public static String newPhone() {
        return "09" + String.format("%08d", phones.incrementAndGet());
    }

    /** ObraTix.login up to its login screen (the notice screen goes on by itself). */
    public static Login_RegActivity startLogin(Result result) {
        ObraTix.getInstance().login(result);
        open(NoticeActivity.class);
        return open(Login_RegActivity.class);
    }

    public static void passwordLogin(Activity login, String username, String password) {
        type(login, "obratix_edit_username_login", username);
        type(login, "obratix_edit_password_login", password);
        click(login, "obratix_buttonLogin");
    }

    /** Registers a phone account through ObraTix.register and its screen, with the SMS code the server sent. */
    public static void register(String phone, String password) {
        Result result = new Result();
        ObraTix.getInstance().register(result);
        Login_RegActivity screen = open(Login_RegActivity.class);
        waitFor("country list", () -> !AreaDefault.mCountries.isEmpty());
        type(screen, "obratix_edit_username_reg", phone);
        click(screen, "obratix_id_register_obtain");
        waitFor("the code form", () -> screen.findViewById(id("obratix_register_submitLayout")).isShown());
        type(screen, "obratix_edit_captcha", server.smsCode(phone));
        type(screen, "obratix_edit_nicename_reg", "n" + phone);
        type(screen, "obratix_edit_password_reg", password);
        agree(screen, "obratix_id_checkboxAgreeLayout_register_submit");
        click(screen, "obratix_Submit_reg");
        await(result);
        succeeded(result);
    }

    /** Logs in as a tourist through ObraTix.login and its screen; returns the uid. */
    public static String touristLogin() {
        Result result = new Result();
        Login_RegActivity login = startLogin(result);
        click(login, "obratix_textview_login_toursitLogin");
        agreeLicense(login);
        await(result);
        return succeeded(result).getString("uid");
    }

    /** Fills and sends the tourist screen's bind form (shown) with the SMS code the server sent. */
    public static void bindPhone(Activity tourist, String phone, String password) {
        type(tourist, "obratix_edit_username_bind", phone);
        String label = text(tourist, "obratix_id_bind_obtain");
        click(tourist, "obratix_id_bind_obtain");
        waitFor("the code countdown", () -> !label.equals(text(tourist, "obratix_id_bind_obtain")));
        type(tourist, "obratix_edit_captcha_bind", server.smsCode(phone));
        type(tourist, "obratix_edit_password_bind", password);
        agree(tourist, "obratix_id_checkboxAgreeLayout_tourist_bind");
        click(tourist, "obratix_Submit_bind");
    }

    /** Fails with the error the listener heard, if any. */
    public static Bundle succeeded(Result result) {
        if (result.error != null) {
            fail(result.error.getErrorCode() + " " + result.error.getErrorMessage());
        }
        return result.bundle;
    }

    public static void agree(Activity screen, String checkBoxAgreeLayout) {
        ((com.obratix.android.widget.CheckBoxAgreeLayout) screen.findViewById(id(checkBoxAgreeLayout)))
                .getmCheckBox().setChecked(true);
    }

    /** Agrees on the terms screen that from opened and hands its answer back to from. */
    public static void agreeLicense(Activity from) {
        Intent request = nextIntent(LicenseAgreementActivity.class);
        LicenseAgreementActivity license = Robolectric.buildActivity(LicenseAgreementActivity.class, request).setup().get();
        click(license, "obratix_license_agree");
        ShadowActivity shadow = shadowOf(license);
        shadowOf(from).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }
}
