/*
 * Runs Facebook login through the Facebook SDK's LoginManager and sends the resulting user id and
 * access token to the server. init runs lazily before login and sign-out: it initialises the SDK
 * if needed, creates the CallbackManager and registers a callback that calls doAuthLogin on
 * success and shows toasts on cancel or error. A click on the bound view passes the same terms
 * gate as the other providers, and the license result returns here under
 * FACEBOOK_TO_LICENSE_REQUEST_CODE. The host must forward activity results to handleLoginResult,
 * since the SDK delivers its callback only through that forwarding.
 */
package com.obratix.android.login.loginImp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.login.LoginConstant;
import com.obratix.android.login.ThirdpartyLogin;
import com.obratix.android.login.interfaces.IFgoGameLogin;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * 处理FaceBook登录的类
 */
public class FacebookLoginImp implements IFgoGameLogin {

    /**
     * FaceBook登陆回调接口
     */
    private CallbackManager callbackManager;
    private FragmentActivity mActivity;
    private ThirdpartyLogin.PendIntentInterface mNeedDo;
    /**
     * 渠道登陆类型
     */
    private final int channel_type = 2;
    /**
     * 是否初始化成功
     */
    private boolean isInit = false;


    /**
     * Touches no SDK here; setup waits until the first login or signOut calls init.
     */
    public FacebookLoginImp(FragmentActivity activity, ThirdpartyLogin.PendIntentInterface pii) {
        mNeedDo = pii;
        mActivity = activity;
    }

    @Override
    public void init(FragmentActivity activity) {
        // The guard makes init idempotent, so the callback is registered with LoginManager only
        // once however often login or signOut run.
        if (isInit == false) {
            if (!FacebookSdk.isInitialized()) {
                // The application context is passed so SDK setup is tied to the app rather than to
                // this activity.
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
            }
            // callbackManager stays null until init runs. handleLoginResult forwards results to
            // it only once it exists.
            callbackManager = CallbackManager.Factory.create();
            // LoginManager is a singleton, and this callback fires only when results are passed to
            // callbackManager.onActivityResult.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    //获取TOKEN

                    if (loginResult != null) {
                        // Sends the SDK user id and token as the first two arguments with channel
                        // 2 and an empty code.
                        ObraTixLoader.apiHelper.doAuthLogin(loginResult.getAccessToken().getUserId(),
                                loginResult.getAccessToken().getToken(),
                                "", "", channel_type, "",
                                2,
                                new SimpleTaskCallBackListener(mActivity) {

                                    @Override
                                    public void onSuccess(Bundle params) {
                                        // The server's verdict reaches the host with channel type
                                        // 2.
                                        mNeedDo.doAfterLoginSuccess(params, channel_type);
                                    }

                                    @Override
                                    public void onFailed(Bundle params) {
                                        mNeedDo.doAfterLoginFail(params, channel_type);
                                    }
                                });
                    } else {
                        // A null result only shows a toast; the host callback is not called.
                        ToastUtil.showCustomToast(mActivity, mActivity.getString(BSGameSDKR.string.obratix_oauth_facebook_login_fail));
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel only shows a toast; doAfterLoginFail is not called.
                    ToastUtil.showCustomToast(mActivity,
                            mActivity.getString(BSGameSDKR.string.obratix_oauth_login_cancel));
                }

                @Override
                public void onError(FacebookException error) {
                    ToastUtil.showCustomToast(mActivity,
                            mActivity.getString(BSGameSDKR.string.obratix_oauth_facebook_login_fail));
                    LogUtils.printExceptionStackTrace(error);
                    // Logging out after an error drops any still-valid current token, so the next
                    // attempt starts from a fresh SDK login.
                    signOut();
                }
            });
            // Set only after registration, so a second call never registers another callback.
            isInit = true;
        }
    }

    @Override
    public void bindLogin(View view) {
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
            checkFaceBookToAgreeLicense(LoginConstant.FACEBOOK_TO_LICENSE_REQUEST_CODE);
        } else if (codeSwitchOfAgreement == LoginConstant.SWITCH_OFF_AGREEMENT) {
            doFaceBookLogin();
        }
    }


    /**
     * 进行FaceBookLogin
     */
    private void doFaceBookLogin() {
        // init must run first so the callback is registered before the SDK returns a result.
        init(mActivity);
        mNeedDo.doBeforeLogin();
        // Asks for public_profile and email; the outcome travels host onActivityResult to
        // handleLoginResult to callbackManager to the registered callback.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public boolean handleLoginResult(int requestCode, int resultCode, Intent data) {
        // Example: code 2213 never enters this branch even after init, because the first test
        // excludes it; it goes to the license branch. Before init, callbackManager is null, so
        // other codes fall through to false.
        if (callbackManager != null && requestCode != LoginConstant.FACEBOOK_TO_LICENSE_REQUEST_CODE) {
            // Once callbackManager exists, every result but the license screen's is forwarded
            // here. The method then returns false, so the other handlers still see the result.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == LoginConstant.FACEBOOK_TO_LICENSE_REQUEST_CODE) {
            if (resultCode == LoginConstant.ACTIVITY_RESULT_AGREEMENT_AGREE) {
                // 同意协议继续FaceBook登录
                doFaceBookLogin();
            } else if (resultCode == LoginConstant.ACTIVITY_RESULT_AGREEMENT_ERROR) {
                // 服务条款加载异常退回
                ToastUtil.showCustomToast(mActivity, mActivity.getString(BSGameSDKR.string.obratix_error_value3));
            }
            // Only license results are claimed; SDK results still return false.
            return true;
        }
        return false;
    }


    @Override
    public void signOut() {
        // init ensures the SDK and LoginManager are set up even if no login happened in this
        // session.
        init(mActivity);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // logOut runs only for a current, unexpired token; a missing or expired token makes
        // sign-out a no-op.
        if (accessToken != null && !accessToken.isExpired()) {
            LoginManager.getInstance().logOut();
        }
    }

    /********************************************************************************************
     * ************************************* 服务条款 *************************************
     ********************************************************************************************/
    public void checkFaceBookToAgreeLicense(int requestCode) {
        // With consent already recorded for this request code, login starts at once; otherwise the
        // license screen answers later under FACEBOOK_TO_LICENSE_REQUEST_CODE.
        if (Utils.checkAgreeLicense(mActivity, requestCode)) {
            doFaceBookLogin();
        } else {
            Utils.skip2LicenseActivity(mActivity, requestCode);
        }
    }
}
