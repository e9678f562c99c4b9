package com.obratix.android;

import static com.obratix.android.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.obratix.android.activity.AppleLoginActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.ResetPasswordActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.activity.WelcomeActivity;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/**
 * ObraTix.login and register through their screens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Resets the SDK's static state and waits for the config, so no test sees another test's
        // login.
        initialize();
    }

    @Test
    public void phoneAccountRegistersLogsInByPasswordAndAgainThroughWelcome() {
        String phone = newPhone();
        register(phone, "secret123");

        Result result = new Result();
        Login_RegActivity login = startLogin(result);
        passwordLogin(login, phone, "wrong999");
        String wrong = ObraTixExceptionCode.getErrorMessage(ObraTixExceptionCode.E_PASSWORD_ERROR);
        // The wrong password shows as a toast with the text defined for E_PASSWORD_ERROR.
        waitFor("the server's message", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password neither answers the listener nor closes the screen, so the same
        // screen can be used to retry.
        assertFalse(result.isDone());
        assertFalse(login.isFinishing());

        passwordLogin(login, phone, "secret123");
        await(result);
        Bundle user = succeeded(result);
        assertNotNull(user.getString("uid"));
        assertFalse(user.getString("access_token").isEmpty());

        // Starting a second login with the saved account goes through the notice and login screens
        // and then opens WelcomeActivity.
        Result again = new Result();
        ObraTix.getInstance().login(again);
        open(NoticeActivity.class);
        open(Login_RegActivity.class);
        open(WelcomeActivity.class);
        // The welcome screen needs no input: the listener answers with the same uid and token as
        // the first login.
        await(again);
        assertEquals(user.getString("uid"), succeeded(again).getString("uid"));
        assertEquals(user.getString("access_token"), again.bundle.getString("access_token"));
    }

    @Test
    public void touristLogsInThenUpgradesToAPhoneAccount() {
        String uid = touristLogin();

        Result again = new Result();
        ObraTix.getInstance().login(again);
        open(NoticeActivity.class);
        open(Login_RegActivity.class);
        // With a saved tourist, the SDK goes on to TouristActivity and not to the welcome screen.
        TouristActivity tourist = open(TouristActivity.class);
        // This button shows the bind form that bindPhone fills.
        click(tourist, "obratix_id_tourist_wel_up");
        String phone = newPhone();
        bindPhone(tourist, phone, "secret123");
        // After binding, the SDK opens the login screen again, and the new phone and password log
        // in there.
        Login_RegActivity upgraded = open(Login_RegActivity.class);
        passwordLogin(upgraded, phone, "secret123");
        await(again);
        // The upgraded account keeps the tourist's uid.
        assertEquals(uid, succeeded(again).getString("uid"));
    }

    @Test
    public void noticeShowsThenClosingLoginCancelsAndAClosedLoginAnswersMaintenance() {
        // With this notice set, the notice screen shows "Maintenance tonight" before the login
        // screen.
        server.setNotice(1, 1, "News", "Maintenance tonight");
        Result cancelled = new Result();
        ObraTix.getInstance().login(cancelled);
        NoticeActivity notice = open(NoticeActivity.class);
        waitFor("the notice", () -> "Maintenance tonight".equals(text(notice, "obratix_message_content")));
        click(notice, "obratix_message_ok");
        click(open(Login_RegActivity.class), "obratix_title_close");
        await(cancelled);
        // Closing the login screen answers the listener with error 6002.
        assertEquals(6002, cancelled.error.getErrorCode());

        // With the notice set this way, the notice screen becomes a refusal, and dismissing it
        // fails the login with E_IN_MAINTENANCE.
        server.setNotice(0, 0, "", "");
        Result closed = new Result();
        ObraTix.getInstance().login(closed);
        NoticeActivity refusal = open(NoticeActivity.class);
        // The root is polled until visible because the notice content arrives asynchronously.
        waitFor("the refusal", () -> refusal.findViewById(id("obratix_message_root")).getVisibility() == View.VISIBLE);
        click(refusal, "obratix_message_ok");
        await(closed);
        assertEquals(ObraTixExceptionCode.E_IN_MAINTENANCE, closed.error.getErrorCode());
    }

    @Test
    public void thirdPartyTermsAreAskedOnceAndGoogleSignInLogsIn() {
        // a Facebook account logged out: the login screen signs Facebook out as it opens
        UserModel users = new UserModel(RuntimeEnvironment.getApplication());
        UserParcelable loggedOut = users.getUserinfo();
        loggedOut.platform = 2;
        users.putUserinfo(loggedOut);
        Result result = new Result();
        Login_RegActivity login = startLogin(result);
        // The first Facebook tap asks for the terms, and only once they are agreed does the
        // Facebook login intent start.
        click(login, "obratix_facebook_buttonLogin");
        agreeLicense(login);
        Intent facebook = nextIntent();
        assertEquals(LoginManager.ACTION_LOGIN, facebook.getAction());
        // A cancelled Facebook result leaves the login screen open for the next provider.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);

        click(login, "obratix_apple_buttonLogin");
        // The first Apple tap asks for the terms; the second tap below goes straight to
        // AppleLoginActivity with no terms screen.
        agreeLicense(login);
        shadowOf(login).receiveResult(nextIntent(AppleLoginActivity.class), Activity.RESULT_CANCELED, null);
        click(login, "obratix_apple_buttonLogin");
        shadowOf(login).receiveResult(nextIntent(AppleLoginActivity.class), Activity.RESULT_CANCELED, null);

        click(login, "obratix_google_buttonLogin");
        // Google asks for the terms on its first tap even though Facebook and Apple were already
        // agreed.
        agreeLicense(login);
        Intent signIn = nextIntent();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        // A RESULT_OK carrying an id and a server auth code stands in for the Google account, and
        // it is enough to finish the login.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-" + newPhone()).putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code"));
        await(result);
        assertFalse(succeeded(result).getString("access_token").isEmpty());
    }

    @Test
    public void theResetPasswordPageAlertsFromItsBridgeThread() throws Exception {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // Looks up the object the reset page's WebView exposes to JavaScript under the name
        // "FgoGameSdk".
        Object bridge = shadowOf((WebView) reset.findViewById(id("obratix_reset_pw_wv"))).getJavascriptInterface("FgoGameSdk");
        Method alert = bridge.getClass().getMethod("Alert", String.class);
        alert.setAccessible(true);
        Throwable[] thrown = new Throwable[1];
        // Alert is called from a thread of its own, as a page's JavaScript call would be, not from
        // the main thread.
        Thread page = new Thread(() -> {
            try {
                alert.invoke(bridge, "Mail sent");
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        page.start();
        page.join();
        // invoke wraps anything Alert throws, so a null here means the call returned normally.
        assertNull(thrown[0]);
        // Runs what the call posted to the main looper before the dialog is checked.
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
