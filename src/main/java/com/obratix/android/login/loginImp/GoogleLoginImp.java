/*
 * Runs Google sign-in with a GoogleSignInClient that asks for email, profile and a server auth
 * code, then sends the account id and that code to the server. init builds the client once and
 * runs lazily from login and sign-out. A click passes the terms gate; doGoogleLogin then checks
 * Play services, shows a progress dialog, waits while a sign-out is running and starts the sign-in
 * activity. isNeedWait is the state shared between signOut's background thread and needWait, and
 * the host must forward activity results to handleLoginResult.
 */
package com.obratix.android.login.loginImp;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.login.LoginConstant;
import com.obratix.android.login.ThirdpartyLogin;
import com.obratix.android.login.interfaces.IFgoGameLogin;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

/**
 * 处理Google登录的类
 */
public class GoogleLoginImp implements IFgoGameLogin {

    private static final int GOOGLE_SIGN_IN_ERROR_HANDLE = 10010;

    /**
     * Google登录请求码
     */
    private static final int GOOGLE_SIGN_IN = 10086;
    private FragmentActivity mActivity;
    private ThirdpartyLogin.PendIntentInterface mNeedDo;
    private GoogleSignInClient mGoogleApiClient;
    /**
     * 渠道登陆类型
     */
    private final int channel_type = 1;
    /**
     * google是否退出登陆成功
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


    /**
     * The client is not built here; init creates it on first login or signOut.
     */
    public GoogleLoginImp(FragmentActivity activity, ThirdpartyLogin.PendIntentInterface pii) {
        mNeedDo = pii;
        mActivity = activity;
    }

    @Override
    public void init(FragmentActivity activity) {
        // The guard builds the client only once, so later calls reuse the same mGoogleApiClient.
        if (isInit == false) {
            // The server auth code is requested with the server_client_id resource, which is what
            // lets getServerAuthCode return a code after sign-in.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope(Scopes.EMAIL), new Scope(Scopes.PROFILE))
                    .requestServerAuthCode(mActivity.getString(BSGameSDKR.string.server_client_id))
                    .requestEmail()
                    .build();

            // The client is bound to the activity passed in, which here is always mActivity.
            mGoogleApiClient = GoogleSignIn.getClient(activity, gso);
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
            checkGoogleToAgreeLicense(LoginConstant.GOOGLE_TO_LICENSE_REQUEST_CODE);
        } else if (codeSwitchOfAgreement == LoginConstant.SWITCH_OFF_AGREEMENT) {
            doGoogleLogin();
        }
    }


    /**
     * 执行Google命令
     */
    private void doGoogleLogin() {

        // isGooglePlayServicesAvailable returns a ConnectionResult status; any value other than
        // SUCCESS is shown in parentheses after the connect-failed text.
        int loginUiMap = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        if (loginUiMap == ConnectionResult.SUCCESS) {
            // init runs only after the availability check passes, so the client is never built on
            // a device without usable Play services.
            init(mActivity);

            mNeedDo.doBeforeLogin();
            // Posting to the UI thread lets the dialog be shown whichever thread reaches this
            // point.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showProgress(mActivity, null, BSGameSDKR.string.obratix_loading, true, false);
                }
            });

            // Holds the sign-in back while a signOut thread is still running, for at most about 3
            // seconds.
            needWait();
            Intent signInIntent = mGoogleApiClient.getSignInIntent();
            // The result comes back through the host's onActivityResult, where handleLoginResult
            // matches it by request code 10086.
            mActivity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
        } else {
            ToastUtil.showCustomToast(mActivity,
                    mActivity.getString(BSGameSDKR.string.google_api_connect_failed)
                            + "（" + loginUiMap + "）");
        }
    }


    /**
     * Example: signOut flags isNeedWait at 0 ms and clears it at 450 ms; the loop checks at 0, 200
     * and 400 ms and exits at 600 ms. If the flag is never cleared, it exits once 3000 ms have
     * elapsed.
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
        // Only the request code is checked; a cancel or failure shows up as an unsuccessful task
        // in handleSignInResult.
        if (requestCode == GOOGLE_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // All outcomes, including failures, are reported from handleSignInResult.
            handleSignInResult(task);
            return true;

        } else if (requestCode == LoginConstant.GOOGLE_TO_LICENSE_REQUEST_CODE) {
            if (resultCode == LoginConstant.ACTIVITY_RESULT_AGREEMENT_AGREE) {
                // 同意协议继续google登录
                doGoogleLogin();
            } else if (resultCode == LoginConstant.ACTIVITY_RESULT_AGREEMENT_ERROR) {
                // 服务条款加载异常退回
                ToastUtil.showCustomToast(mActivity, mActivity.getString(BSGameSDKR.string.obratix_error_value3));
            }
            // Returning true stops ThirdpartyLogin from passing the license result to the Facebook
            // or Apple handler.
            return true;
        }
        // Returning false lets ThirdpartyLogin try the Facebook and Apple handlers.
        return false;
    }


    @Override
    public void signOut() {
        // Set on the calling thread before the worker starts, so a login started right after
        // signOut already sees it in needWait.
        isNeedWait = true;
        // The sign-out runs off the calling thread, and needWait is what keeps a following login
        // behind it.
        new Thread() {
            @Override
            public void run() {
                // init runs on the worker thread, so the client may be built here rather than on
                // the UI thread.
                init(mActivity);
                isSignOut = false;
                // Repeats every 300 ms for as long as mGoogleApiClient is null.
                while (isSignOut == false) {
                    if (mGoogleApiClient != null) {
                        // signOut returns a Task that is not awaited; isSignOut becomes true as
                        // soon as the call is made.
                        mGoogleApiClient.signOut();
                        isSignOut = true;
                    }
                    if (isSignOut == false) {
                        SystemClock.sleep(300);
                    }
                }
                // Clearing the flag releases any needWait loop that is polling.
                isNeedWait = false;
            }
        }.start();
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        // On success both flags are reset before the account is read.
        if (completedTask.isSuccessful() == true) {
            isSignOut = false;
            isNeedWait = false;

            try {
                // getResult with ApiException throws only for a failed task, so on this branch it
                // normally returns the account.
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                if (account != null) {
                    // Sends the account id first and the server auth code third, with channel 1.
                    ObraTixLoader.apiHelper.doAuthLogin(account.getId(), "", account.getServerAuthCode(), "", channel_type, "",
                            2, new SimpleTaskCallBackListener(mActivity) {

                                @Override
                                public void onSuccess(Bundle params) {
                                    // The progress dialog from doGoogleLogin is closed before the
                                    // host hears the outcome, on success and failure alike.
                                    DialogUtil.dismissDialog();
                                    mNeedDo.doAfterLoginSuccess(params, channel_type);
                                }

                                @Override
                                public void onFailed(Bundle params) {
                                    DialogUtil.dismissDialog();
                                    mNeedDo.doAfterLoginFail(params, channel_type);
                                }
                            });
                } else {
                    // A successful task with a null account closes the dialog and shows the
                    // failure toast without notifying the host.
                    DialogUtil.dismissDialog();
                    ToastUtil.showCustomToast(mActivity,
                            mActivity.getString(BSGameSDKR.string.obratix_oauth_login_fail));
                }
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                e.printStackTrace();
            }
        } else {
            // The failure toast appends the task exception's message in parentheses, for a cancel
            // as well as an error.
            DialogUtil.dismissDialog();
            ToastUtil.showCustomToast(mActivity,
                    mActivity.getString(BSGameSDKR.string.obratix_oauth_login_fail)
                            + "（" + completedTask.getException().getMessage() + "）");
        }
    }

    /********************************************************************************************
     * ************************************* 服务条款 *************************************
     ********************************************************************************************/
    private void checkGoogleToAgreeLicense(int requestCode) {
        // If consent is already recorded for this request code, login starts at once. Otherwise
        // the license screen answers later under GOOGLE_TO_LICENSE_REQUEST_CODE.
        if (Utils.checkAgreeLicense(mActivity, requestCode)) {
            // Consent already recorded, so login starts without opening the license screen.
            doGoogleLogin();
        } else {
            Utils.skip2LicenseActivity(mActivity, requestCode);
        }
    }
}
