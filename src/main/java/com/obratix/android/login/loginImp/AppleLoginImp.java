/*
 * Runs Apple sign-in by opening AppleLoginActivity for a result and sending the returned code to
 * the server. A click on the bound view first reads the terms switch; when it is on, login starts
 * only after recorded consent or the license screen's AGREE result. The host must forward activity
 * results to handleLoginResult, which returns true both for the sign-in result and for the license
 * result. Outcomes reach PendIntentInterface with channel type 4, and signOut does nothing.
 */
package com.obratix.android.login.loginImp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.activity.AppleLoginActivity;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.login.LoginConstant;
import com.obratix.android.login.ThirdpartyLogin;
import com.obratix.android.login.interfaces.IFgoGameLogin;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

/**
 * 处理Apple登录的类
 */
public class AppleLoginImp implements IFgoGameLogin {
    private FragmentActivity mActivity;
    private ThirdpartyLogin.PendIntentInterface mNeedDo;
    private GoogleSignInClient mGoogleApiClient;

    private static final int GOOGLE_SIGN_IN_ERROR_HANDLE = 10010;

    // Apple 登陆
    private static final int APPLE_SIGN_IN = 10011;


    /**
     * 渠道登陆类型
     */
    private final int channel_type = 4;
    /**
     * 是否退出登陆
     */
    private boolean isSignOut = true;
    /**
     * 是否初始化成功
     */
    private boolean isInit = false;
    /**
     * 是否需要等待
     */
    private boolean isNeedWait = false;


    public AppleLoginImp(FragmentActivity activity, ThirdpartyLogin.PendIntentInterface pii) {
        mNeedDo = pii;
        mActivity = activity;
    }

    /**
     * Only sets isInit; doAppleLogin does not call it, unlike the Facebook and Google handlers.
     */
    @Override
    public void init(FragmentActivity activity) {
        if (isInit == false) {
            isInit = true;
        }
    }

    @Override
    public void bindLogin(View view) {
        // setOnClickListener replaces any listener the view already had.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAgreementOrNot();
            }
        });
    }

    /**
     * 跳转服务条款或者跳转登录页
     */
    private void goAgreementOrNot() {
        // 查看服务条款权限配置
        int codeSwitchOfAgreement = Utils.getSwitchOfAgreement(mActivity);
        // 是否需要检测权限配置
        if (codeSwitchOfAgreement == LoginConstant.SWITCH_ON_AGREEMENT) {
            // A switch value that is neither ON nor OFF makes the click do nothing.
            checkAppleToAgreeLicense(LoginConstant.APPLE_TO_LICENSE_REQUEST_CODE);
        } else if (codeSwitchOfAgreement == LoginConstant.SWITCH_OFF_AGREEMENT) {
            doAppleLogin();
        }
    }


    /**
     * 执行Apple命令
     */
    private void doAppleLogin() {
        // The host is notified before the Apple screen opens, so it hears of the attempt even if
        // the user later cancels.
        mNeedDo.doBeforeLogin();
        Intent mIntent = new Intent(mActivity, AppleLoginActivity.class);
        // The result comes back through the host's onActivityResult, and handleLoginResult
        // recognises it by this request code.
        mActivity.startActivityForResult(mIntent, APPLE_SIGN_IN);
    }


    /**
     * Polls every 200 ms while isNeedWait is true and gives up once about 3000 ms have passed;
     * with isNeedWait false it returns at once.
     */
    private void needWait() {
        long startTime = System.currentTimeMillis();
        long tempTime = 0;
        long maxBlockTime = 1000 * 3;
        while (isNeedWait == true && tempTime < maxBlockTime) {
            SystemClock.sleep(200);
            tempTime = System.currentTimeMillis() - startTime;
        }
    }

    @Override
    public boolean handleLoginResult(int requestCode, int resultCode, Intent data) {

        // 苹果登录回调
        if (requestCode == APPLE_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                // Both extras are read, but only code is passed on to the server.
                String code = data.getStringExtra("code");
                String idToken = data.getStringExtra("id_token");
                handleSignInResult(code, idToken);
            } else {
                // Any result other than RESULT_OK, including a failure, closes the progress dialog
                // and shows the cancel toast.
                DialogUtil.dismissDialog();
                ToastUtil.showCustomToast(mActivity,
                        mActivity.getString(BSGameSDKR.string.obratix_oauth_login_cancel));
            }
            return true;
        } else if (requestCode == LoginConstant.APPLE_TO_LICENSE_REQUEST_CODE) {
            // A decline (ACTIVITY_RESULT_AGREEMENT_CLOSE) matches neither branch, so the flow
            // simply ends.
            if (resultCode == LoginConstant.ACTIVITY_RESULT_AGREEMENT_AGREE) {
                // 同意协议继续Apple登录
                doAppleLogin();
            } else if (resultCode == LoginConstant.ACTIVITY_RESULT_AGREEMENT_ERROR) {
                // 服务条款加载异常退回
                ToastUtil.showCustomToast(mActivity,
                        mActivity.getString(BSGameSDKR.string.obratix_error_value3));
            }
            // Returning true stops ThirdpartyLogin from offering this result to other handlers.
            return true;
        }
        return false;
    }

    private void handleSignInResult(String code, String token) {
        isSignOut = false;
        isNeedWait = false;

        // The Apple code goes in the sixth argument with the first four empty, whereas the
        // Facebook handler fills the first two with user id and token and leaves the code empty.
        ObraTixLoader.apiHelper.doAuthLogin("", "", "", "", channel_type, code, 2, new SimpleTaskCallBackListener(mActivity) {
            @Override
            public void onSuccess(Bundle params) {
                // The server's result reaches the host with channel type 4, on success or failure.
                mNeedDo.doAfterLoginSuccess(params, channel_type);
            }

            @Override
            public void onFailed(Bundle params) {
                mNeedDo.doAfterLoginFail(params, channel_type);
            }
        });


    }


    /**
     * Empty, so ThirdpartyLogin.signOut with code 4 has no effect on any Apple session.
     */
    @Override
    public void signOut() {

    }


    /********************************************************************************************
     * ************************************* 服务条款 *************************************
     ********************************************************************************************/
    private void checkAppleToAgreeLicense(int requestCode) {
        // With consent already recorded for this request code, login starts at once; otherwise the
        // license screen answers later under APPLE_TO_LICENSE_REQUEST_CODE in handleLoginResult.
        if (Utils.checkAgreeLicense(mActivity, requestCode)) {
            doAppleLogin();
        } else {
            Utils.skip2LicenseActivity(mActivity, requestCode);
        }
    }
}
