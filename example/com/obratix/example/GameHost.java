/*
 * Plays one whole player session against a local StandInServer under Robolectric, in a fixed
 * order: initialize, register with an SMS code, login, the two queries, zone report, pay, user
 * centre, event tracking, logout, then two plugin calls. After each SDK call, waitFor runs the
 * main looper until a callback has set a flag or the server has recorded the request. Screens the
 * SDK starts are picked up by open from the application's queue of started intents and built by
 * hand. Later steps rely on earlier ones: the uid from login goes into pay, and each open must
 * come after the call that starts that screen.
 */
package com.obratix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.activity.ForeignPayActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.GSCallback;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.net.NetPath;
import com.obratix.android.server.StandInServer;
import com.obratix.android.userinforbind.ui.UserCenterActivity;
import com.obratix.android.utils.AreaDefault;
import com.obratix.android.widget.CheckBoxAgreeLayout;

import java.util.Collections;
import java.util.concurrent.Callable;

import jp.welnoren.Fgo.player.AndroidPlugin;
import jp.welnoren.unityplugin.charge.ChargeServicePlugin;
import jp.welnoren.unityplugin.notification.LocalNotificationPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's side of the SDK, run under Robolectric (the Android host here) by
 * {@code mvn -q -B test -Dhost=GameHost}: it starts the stand-in server, points the SDK at it, and
 * calls the public entry points of ObraTix and of the Unity plugins as a game and Unity would,
 * tapping the SDK's screens as a player would. Each result is printed as it comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    /**
     * Records what the SDK sends (requests by path, SMS codes by phone); the waitFor conditions
     * below poll it.
     */
    private final StandInServer server = new StandInServer();

    @Test
    public void play() throws Exception {
        // start returns the address the SDK is pointed at; it is set before the first SDK call is
        // made.
        System.setProperty("obratix.host", server.start());
        // the game's manifest carries its AppsFlyer key, which trackEvent needs
        PackageInfo game = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        // The fresh Bundle replaces any metadata, and installPackage re-registers the changed
        // PackageInfo so later package-manager lookups return the key.
        game.applicationInfo.metaData = new Bundle();
        game.applicationInfo.metaData.putString("appsflyer_dev_key", "example-dev-key");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        // A created, started and resumed AndroidPlugin is the host activity handed to the SDK and
        // plugin calls.
        Activity activity = Robolectric.buildActivity(AndroidPlugin.class).setup().get();

        // One-element arrays let the anonymous callbacks write a result that the waitFor lambdas,
        // which can only capture effectively final locals, then read.
        boolean[] initialized = new boolean[1];
        boolean[] centreClosed = new boolean[1];
        ObraTix sdk = ObraTix.initialize(false, activity, "example_app_key", "1", "example_secret", "1", null, new GSCallback() {
            @Override
            public void didUserCenterViewClosed() {
                centreClosed[0] = true;
            }

            @Override
            public void onInitSuccess() {
                initialized[0] = true;
            }
        });
        // The callbacks can only run while waitFor idles the main looper, so the flag is checked
        // between idles.
        waitFor(() -> initialized[0]);
        System.out.println("GAME initialize: onInitSuccess, SDK " + sdk.SdkVersion());

        String phone = "0912345678";
        Listener registered = new Listener("register");
        sdk.register(registered);
        // open only finds the screen because register has already asked for it; calling open first
        // would time out after 20 s.
        Login_RegActivity screen = open(Login_RegActivity.class);
        // The registration screen fills the country list in the background, so it is waited for
        // before the number is typed and a code is requested.
        waitFor(() -> !AreaDefault.mCountries.isEmpty());
        type(screen, "obratix_edit_username_reg", phone);
        click(screen, "obratix_id_register_obtain");
        // The server holds the code per phone number and returns null until the obtain request has
        // reached it.
        waitFor(() -> server.smsCode(phone) != null);
        type(screen, "obratix_edit_captcha", server.smsCode(phone));
        type(screen, "obratix_edit_nicename_reg", "player1");
        type(screen, "obratix_edit_password_reg", "secret123");
        ((CheckBoxAgreeLayout) screen.findViewById(id("obratix_id_checkboxAgreeLayout_register_submit"))).getmCheckBox().setChecked(true);
        click(screen, "obratix_Submit_reg");
        waitFor(registered::done);

        Listener loggedIn = new Listener("login");
        sdk.login(loggedIn);
        // login starts a notice screen before the login screen; open takes started intents in
        // order, so the notice must be taken first.
        open(NoticeActivity.class);
        screen = open(Login_RegActivity.class);
        type(screen, "obratix_edit_username_login", phone);
        type(screen, "obratix_edit_password_login", "secret123");
        click(screen, "obratix_buttonLogin");
        waitFor(loggedIn::done);
        // This uid is passed to pay further down.
        String uid = loggedIn.bundle.getString("uid");

        Listener isLogin = new Listener("isLogin");
        sdk.isLogin(isLogin);
        waitFor(isLogin::done);
        Listener userInfo = new Listener("getUserInfo");
        sdk.getUserInfo(userInfo);
        waitFor(userInfo::done);

        sdk.notifyZone("1", "Server 1", "r1", "Hero");
        // The first recorded NOTIFY_ZONE request is the one just sent, so its role_name is the
        // "Hero" given above.
        waitFor(() -> !server.received(NetPath.NOTIFY_ZONE).isEmpty());
        System.out.println("GAME notifyZone: the server has role " + server.received(NetPath.NOTIFY_ZONE).get(0).get("role_name"));

        Order order = new Order();
        sdk.pay(uid, phone, "Hero", "1", 300, 60, "game-order-1", "60 gems", "60 gems", "", order);
        // The pay result only arrives once the payment screen the SDK started has been built.
        open(ForeignPayActivity.class);
        waitFor(() -> order.line != null);
        System.out.println("GAME pay: " + order.line);

        sdk.showUserCenterView(activity);
        UserCenterActivity centre = open(UserCenterActivity.class);
        // The root view is not visible until the screen shows its data, so the three texts are
        // read only after this wait.
        waitFor(() -> centre.findViewById(id("gs_id_usercenter_root")).getVisibility() == View.VISIBLE);
        System.out.println("GAME showUserCenterView: shows " + text(centre, "gs_id_tv_user_id") + " / "
                + text(centre, "gs_id_tv_user_nick_name") + " / " + text(centre, "gs_id_tv_user_infor_tel_status"));
        // back(null) closes the screen as the back button would, which ends in
        // didUserCenterViewClosed.
        centre.back(null);
        waitFor(() -> centreClosed[0]);
        System.out.println("GAME user centre closed: didUserCenterViewClosed");

        // Earlier steps may already have posted to COLLECT, so the count is taken first; with 3
        // posts already there, the wait ends at 4 and get(3) prints the new one.
        int collected = server.received(NetPath.COLLECT).size();
        sdk.trackEvent(activity, "level_up", Collections.singletonMap("level", (Object) 2));
        waitFor(() -> server.received(NetPath.COLLECT).size() > collected);
        System.out.println("GAME trackEvent: the collector has " + server.received(NetPath.COLLECT).get(collected));

        Listener loggedOut = new Listener("logout");
        sdk.logout(loggedOut);
        waitFor(loggedOut::done);

        LocalNotificationPlugin.SetLocalNotification("Your stamina is full", 60, 7);
        // Only whether some alarm is scheduled is checked, not its time.
        System.out.println("UNITY SetLocalNotification: alarm at +60 s: "
                + (shadowOf(activity.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm() != null));
        ChargeServicePlugin.InitializeProduct("example-public-key", "gems_60,gems_300");
        // InitializeProduct returns at once; the busy flag is polled until its result can be read.
        waitFor(() -> !ChargeServicePlugin.IsBusyInitializeProduct());
        System.out.println("UNITY InitializeProduct: result " + ChargeServicePlugin.GetInitializeResult()
                + ", products " + ChargeServicePlugin.GetProductList());
        server.stop();
    }

    /** Prints what a game listener hears. */
    private static class Listener implements CallbackListener {
        /**
         * Label that prefixes each printed line.
         */
        private final String job;
        /**
         * Volatile because the callback may write it on another thread while the test thread reads
         * it.
         */
        volatile Bundle bundle;
        /**
         * Written last in each callback, so once the test thread sees true, the bundle written
         * before it is visible too.
         */
        private volatile boolean done;

        Listener(String job) {
            this.job = job;
        }

        boolean done() {
            return done;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            this.bundle = bundle;
            StringBuilder line = new StringBuilder("GAME " + job + ": onSuccess");
            // The pairs print in the order the bundle's key set returns them.
            for (String key : bundle.keySet()) {
                line.append(' ').append(key).append('=').append(bundle.get(key));
            }
            System.out.println(line);
            done = true;
        }

        @Override
        public void onFailed(ObraTixError error) {
            // Failure and error also set done, so the wait ends and the failure is printed instead
            // of hanging until the timeout.
            System.out.println("GAME " + job + ": onFailed " + error.getErrorCode() + " " + error.getErrorMessage());
            done = true;
        }

        @Override
        public void onError(ObraTixError error) {
            System.out.println("GAME " + job + ": onError " + error.getErrorCode() + " " + error.getErrorMessage());
            done = true;
        }
    }

    /**
     * Any of the three outcomes sets line, and a non-null line ends the wait in play.
     */
    private static class Order implements OrderCallbackListener {
        volatile String line;

        @Override
        public void onSuccess(String outTradeNo, String bsTradeNo) {
            line = "onSuccess " + outTradeNo + " " + bsTradeNo;
        }

        @Override
        public void onFailed(String outTradeNo, ObraTixError error) {
            line = "onFailed " + outTradeNo + " " + error.getErrorCode() + " " + error.getErrorMessage();
        }

        @Override
        public void onError(String outTradeNo, ObraTixError error) {
            line = "onError " + outTradeNo + " " + error.getErrorCode() + " " + error.getErrorMessage();
        }
    }

    /** Runs the main looper until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20000 ms; with a sleep of 20 ms, that allows about 1000 checks at most.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no answer within 20 s");
            }
            // idle runs the tasks queued on the main looper; the sleep gives background threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Shows the next screen the SDK starts, as the system would. */
    private static <T extends Activity> T open(Class<T> cls) throws Exception {
        android.content.Intent[] next = new android.content.Intent[1];
        // getNextStartedActivity removes the intent it returns, so each open takes the next screen
        // and never the same one twice.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Building with the SDK's own intent passes its extras to the screen; the idle after setup
        // runs whatever the screen posted.
        T activity = Robolectric.buildActivity(cls, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int id(String name) {
        // getIdentifier returns 0 when no view id has that name, and findViewById(0) then finds
        // nothing.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static void type(Activity screen, String view, String text) {
        ((TextView) screen.findViewById(id(view))).setText(text);
    }

    private static String text(Activity screen, String view) {
        return ((TextView) screen.findViewById(id(view))).getText().toString();
    }

    private static void click(Activity screen, String view) {
        // performClick runs the listener synchronously.
        screen.findViewById(id(view)).performClick();
        // Work the click posted to the main looper runs here, before the next step reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
