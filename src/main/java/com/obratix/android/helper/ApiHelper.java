/*
 * Process-wide singleton that turns account requests into argument bundles and starts the matching
 * task on the shared HTTP executor. The requests are login, phone captcha, phone registration,
 * activation, password reset, country list, tourist binding and third-party login. init must run
 * before any do method, because every task is built with the Context stored there. Each method
 * returns once the task is queued, and results arrive through the TaskCallBackListener passed in.
 */
package com.obratix.android.helper;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.task.ActivateTask;
import com.obratix.android.task.AuthLoginTask;
import com.obratix.android.task.GetCountryListTask;
import com.obratix.android.task.GetPhoneTask;
import com.obratix.android.task.LoginTask;
import com.obratix.android.task.RegTelTask;
import com.obratix.android.task.ResetPwdTask;
import com.obratix.android.task.TouristBindTask;

public class ApiHelper {


    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static ApiHelper apiHelper;

    /**
     * Set by init and handed to every task. It is null until init runs, and each later init
     * replaces it for all subsequent calls.
     */
    private Context context;

    private ApiHelper() {

    }

    /**
     * Checks once without locking as the fast path and again under the class lock, so concurrent
     * first calls create only one instance.
     */
    public static ApiHelper getInstance() {
        if (apiHelper == null) {
            synchronized (ApiHelper.class) {
                if (apiHelper == null) {
                    apiHelper = new ApiHelper();

                }
            }
        }

        return apiHelper;
    }

    /**
     * Returns the shared instance rather than this. These are the same object when reached through
     * getInstance, so calls can chain, as in getInstance().init(ctx).doLogin(...).
     */
    public ApiHelper init(Context activityContext) {
        synchronized (ApiHelper.class) {
            this.context = activityContext;
        }

        return apiHelper;
    }


    /**
     * The bundle keys are what the task receives, so renaming a key changes what it gets. Bundle
     * accepts null strings, so null arguments pass through.
     */
    public void doLogin(String userName, String pwd, String uid, String accessKey, TaskCallBackListener loginCallBackListener) {
        Bundle args = new Bundle();
        args.putString("username", userName);
        args.putString("pwd", pwd);
        args.putString("uid", uid);
        args.putString("access_key", accessKey);
        LoginTask loginTask = new LoginTask(context, loginCallBackListener, args);
        // A new task object is made per call, and all requests share
        // ObraTixLoader.httpExecutorService.
        loginTask.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    /**
     * resetPwd travels as a plain string under "reset_pwd", and this method does not interpret it.
     */
    public void doGetPhoneCaptcha(String tel, String captcha, String countryId, String resetPwd, TaskCallBackListener loginCallBackListener) {
        Bundle args = new Bundle();
        args.putString("tel", tel);
        args.putString("country_id", countryId);
        args.putString("reset_pwd", resetPwd);
        args.putString("captcha", captcha);
        GetPhoneTask getPhoneTask = new GetPhoneTask(context, loginCallBackListener, args);
        getPhoneTask.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    public void doRegTel(String tel, String countryId, String nickName, String captcha, String pwd, TaskCallBackListener loginCallBackListener) {
        Bundle args = new Bundle();
        args.putString("tel", tel);
        args.putString("country_id", countryId);
        args.putString("nickname", nickName);
        args.putString("captcha", captcha);
        args.putString("password", pwd);
        RegTelTask regTelTask = new RegTelTask(context, loginCallBackListener, args);
        regTelTask.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    public void doActivate(String accessToken, String activityStr, TaskCallBackListener loginCallBackListener) {
        Bundle args = new Bundle();
        args.putString("access_token", accessToken);
        args.putString("activation", activityStr);
        ActivateTask activateTask = new ActivateTask(context, loginCallBackListener, args);
        activateTask.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    public void doResetPwd(String tel, String countryId, String captcha, String pwd, TaskCallBackListener loginCallBackListener) {
        Bundle args = new Bundle();
        args.putString("tel", tel);
        args.putString("country_id", countryId);
        args.putString("password", pwd);
        args.putString("captcha", captcha);
        ResetPwdTask resetPwdCallBackListener = new ResetPwdTask(context, loginCallBackListener, args);
        resetPwdCallBackListener.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    /**
     * Sends an empty bundle, since the caller supplies no arguments.
     */
    public void doGetCountryList(TaskCallBackListener loginCallBackListener) {
        Bundle args = new Bundle();
        GetCountryListTask getCountryListTask = new GetCountryListTask(context, loginCallBackListener, args);
        getCountryListTask.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    /**
     * The uid argument is stored under "access_key", not "uid", and the password goes under "pwd"
     * rather than "password" as in doRegTel.
     */
    public void doTouristBind(String tel, String countryId, String captcha, String uid, String pwd, TaskCallBackListener loginCallBackListener) {
        Bundle args = new Bundle();
        args.putString("tel", tel);
        args.putString("country_id", countryId);
        args.putString("captcha", captcha);
        args.putString("access_key", uid);
        args.putString("pwd", pwd);
        TouristBindTask touristBindTask = new TouristBindTask(context, loginCallBackListener, args);
        touristBindTask.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }
    /**
     * Every argument is written whatever channelType is, so fields for other providers travel as
     * given, possibly null. The two type values use putInt and the rest are strings.
     */
    public void doAuthLogin(String channelUserId, String accessKey, String googleCode, String refreshToken,int channelType,String appleAuthCode,int appleType, TaskCallBackListener loginCallBackListener) {
        Bundle args = new Bundle();
        args.putString("channel_user_id", channelUserId);
        args.putString("access_key", accessKey);
        args.putString("google_code", googleCode);
        args.putInt("channel_type", channelType);
        args.putString("refresh_token", refreshToken);
        args.putString("apple_auth_code", appleAuthCode);
        args.putInt("apple_type", appleType);
        AuthLoginTask authLoginTask = new AuthLoginTask(context, loginCallBackListener, args);
        authLoginTask.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }
}
