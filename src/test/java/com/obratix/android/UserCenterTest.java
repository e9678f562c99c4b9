/*
 * Drives the user centre and account deletion through their activities under Robolectric. setUp
 * initializes the SDK with a GSCallback whose didUserCenterViewClosed bumps a counter, and the
 * tests wait on that counter to prove the centre reported closing. Tests log in through the login
 * screen by Google result, password or tourist, then open screens, type into fields and click
 * views by their id names. Toasts are read through ShadowToast after a reset, and SMS codes and
 * request counts come from the server object. Buttons wired by XML android:onClick are found
 * reflectively by clickDeclared.
 */
package com.obratix.android;

import static com.obratix.android.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.obratix.android.activity.DestroyUserActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.GSCallback;
import com.obratix.android.net.NetPath;
import com.obratix.android.userinforbind.ui.UserCenterActivity;
import com.obratix.android.userinforbind.ui.UserInformationBindPhoneAct;
import com.obratix.android.userinforbind.ui.UserInformationBindThirdPartyAct;
import com.obratix.android.userinforbind.ui.UserInformationChangePwdActivity;
import com.obratix.android.userinforbind.ui.UserInformationVerifyActivity;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * ObraTix.showUserCenterView and destroyUser through their screens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Atomic so that increments made by the callback are seen by the waitFor checks.
     */
    private final AtomicInteger closed = new AtomicInteger();

    @Before
    public void setUp() {
        initialize(new GSCallback() {
            @Override
            public void didUserCenterViewClosed() {
                closed.incrementAndGet();
            }

            @Override
            public void onInitSuccess() {
            }
        });
    }

    @Test
    public void userWithoutPhoneBindsOneAndBackReportsClosed() {
        Result result = new Result();
        Login_RegActivity login = startLogin(result);
        // The Google button starts sign-in, and the license must be agreed to. The sign-in
        // activity's result is then fed back by hand. Its id is built from a fresh phone number,
        // so each run gets a new account.
        click(login, "obratix_google_buttonLogin");
        agreeLicense(login);
        shadowOf(login).receiveResult(nextIntent(), Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-" + newPhone()).putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code"));
        await(result);
        succeeded(result);

        // A Google account has no phone, so the phone row leads to binding. Binding takes the
        // number first, then a nickname, a password and the SMS code that the server issued.
        click(openCentre(), "gs_id_ll_user_infor_tel");
        UserInformationBindPhoneAct bind = open(UserInformationBindPhoneAct.class);
        String phone = newPhone();
        type(bind, "gs_id_et_tel", phone);
        click(bind, "gs_id_net_button");
        UserInformationBindThirdPartyAct third = open(UserInformationBindThirdPartyAct.class);
        type(third, "gs_id_et_nickname", "n" + phone);
        type(third, "gs_id_et_password", "secret123");
        type(third, "gs_id_et_captcha", server.smsCode(phone));
        click(third, "gs_id_net_button");
        UserCenterActivity centre = loaded(open(UserCenterActivity.class));
        // The number keeps its first three characters and everything from index 8, and the middle
        // becomes four stars. For example "0912345678" shows as "+886 091****78".
        assertEquals("+886 " + phone.substring(0, 3) + "****" + phone.substring(8), text(centre, "gs_id_tv_user_infor_tel_status"));

        // back is an XML onClick handler, so it is clicked through clickDeclared.
        clickDeclared(centre, "back");
        waitFor("closed callback", () -> closed.get() == 1);
    }

    @Test
    public void passwordChangesWithTheSmsCodeAfterAWrongCodeIsRefused() throws Exception {
        String phone = newPhone();
        register(phone, "secret123");
        logIn(phone, "secret123");

        click(openCentre(), "gs_id_ll_user_infor_change_pwd");
        UserInformationVerifyActivity verify = open(UserInformationVerifyActivity.class);
        click(verify, "gs_id_ct_captcha_gain");
        // The button is disabled once the SMS request has gone through, so the code is read from
        // the server only after that.
        waitFor("SMS ticket", () -> !verify.findViewById(id("gs_id_ct_captcha_gain")).isEnabled());
        String code = server.smsCode(phone);
        type(verify, "gs_id_et_captcha", "000000");
        ShadowToast.reset();
        click(verify, "gs_id_net_button");
        // A wrong code shows the text for -105 and starts no next screen.
        assertEquals(ObraTixExceptionCode.getErrorMessage(-105), toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(verify, "gs_id_et_captcha", code);
        click(verify, "gs_id_net_button");
        UserInformationChangePwdActivity change = open(UserInformationChangePwdActivity.class);
        type(change, "gs_id_et_new_pwd", "newpass456");
        type(change, "gs_id_et_new_pwd_confirm", "newpass456");
        click(change, "gs_id_net_button");
        UserCenterActivity centre = loaded(open(UserCenterActivity.class));
        // started again, the centre's one instance comes back to the front and the screens above it close
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                centre.getPackageManager().getActivityInfo(centre.getComponentName(), 0).launchMode);

        // After logging out and back in on the same login screen, the old password is refused with
        // the password-error toast and the new one succeeds.
        Result out = new Result();
        ObraTix.getInstance().logout(out);
        await(out);
        Result result = new Result();
        Login_RegActivity login = startLogin(result);
        ShadowToast.reset();
        passwordLogin(login, phone, "secret123");
        assertEquals(ObraTixExceptionCode.getErrorMessage(ObraTixExceptionCode.E_PASSWORD_ERROR), toast());
        passwordLogin(login, phone, "newpass456");
        await(result);
        succeeded(result);
    }

    @Test
    public void deleteKeywordDeletesTheAccountAndAWrongOneDoesNot() {
        String phone = newPhone();
        register(phone, "secret123");
        logIn(phone, "secret123");

        Result result = new Result();
        ObraTix.getInstance().destroyUser(result);
        DestroyUserActivity screen = open(DestroyUserActivity.class);
        type(screen, "gs_account_delete_key", "no");
        ShadowToast.reset();
        // Counted before submitting, to show that a wrong keyword sends no DESTROY_USER request.
        int deletions = server.received(NetPath.DESTROY_USER).size();
        clickDeclared(screen, "submit");
        assertEquals(screen.getString(R.string.obratix_please_input_revoke_apply), toast());
        assertEquals(deletions, server.received(NetPath.DESTROY_USER).size());

        // The exact keyword string from the resources lets deletion go ahead. The result carries a
        // voucher_no starting with "V", and isLogin then reports logged out.
        type(screen, "gs_account_delete_key", screen.getString(R.string.obratix_delete_role_keyword));
        clickDeclared(screen, "submit");
        await(result);
        assertTrue(succeeded(result).getString("voucher_no").startsWith("V"));
        Result login = new Result();
        ObraTix.getInstance().isLogin(login);
        await(login);
        assertFalse(login.bundle.getBoolean("logined"));
    }

    @Test
    public void withoutAnAccountDestroyAnswers7002AndTheCentreClosesAtOnce() {
        // With nobody logged in, destroyUser answers 7002 and showing the centre fires the closed
        // callback at once.
        Result result = new Result();
        ObraTix.getInstance().destroyUser(result);
        await(result);
        assertEquals(7002, result.error.getErrorCode());

        ObraTix.getInstance().showUserCenterView(null);
        waitFor("closed callback", () -> closed.get() == 1);

        Result tourist = new Result();
        Login_RegActivity login = startLogin(tourist);
        // For a tourist, the centre closes at once too, with a toast asking to upgrade, and no
        // activity is started.
        click(login, "obratix_textview_login_toursitLogin");
        agreeLicense(login);
        await(tourist);
        ShadowToast.reset();
        ObraTix.getInstance().showUserCenterView(null);
        waitFor("closed callback", () -> closed.get() == 2);
        assertEquals(login.getString(R.string.gs_string_please_update_your_account_first), toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void logIn(String phone, String password) {
        // Logs in with a password through the login screen and fails the test unless the result
        // succeeded.
        Result result = new Result();
        passwordLogin(startLogin(result), phone, password);
        await(result);
        succeeded(result);
    }

    private static UserCenterActivity openCentre() {
        ObraTix.getInstance().showUserCenterView(null);
        return loaded(open(UserCenterActivity.class));
    }

    private static UserCenterActivity loaded(UserCenterActivity centre) {
        // The root becomes VISIBLE only once the bind info has been loaded, so callers read fields
        // only after this.
        waitFor("bind info", () -> centre.findViewById(id("gs_id_usercenter_root")).getVisibility() == View.VISIBLE);
        return centre;
    }

    private static String toast() {
        // A toast may come after an asynchronous answer, so the latest toast text is waited for.
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view whose XML android:onClick names method. */
    private static void clickDeclared(Activity activity, String method) {
        View view = declared(activity.getWindow().getDecorView(), method);
        // performClick returns false when no listener is set, and the assert message names the
        // missing method.
        assertTrue(method, view != null && view.performClick());
        idle();
    }

    /**
     * Searches the view tree depth-first in preorder. It reads View's private mListenerInfo and
     * its mOnClickListener, and it matches a DeclaredOnClickListener whose mMethodName equals
     * method. It returns the first match, or null.
     */
    private static View declared(View view, String method) {
        try {
            Object info = field(View.class, "mListenerInfo").get(view);
            Object listener = info == null ? null : field(info.getClass(), "mOnClickListener").get(info);
            if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")
                    && method.equals(field(listener.getClass(), "mMethodName").get(listener))) {
                return view;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The instanceof test runs on each pass, so a plain View never enters the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = declared(((ViewGroup) view).getChildAt(i), method);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * getDeclaredField searches only cls itself and not its superclasses, so callers pass the
     * declaring class.
     */
    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
