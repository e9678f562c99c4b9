/*
 * Sets a new password using the ticket and SMS code that the launching Intent carries. initData
 * reads the "ticket" and "sms_code" extras before the views are found. The next button is the only
 * view with a click listener. onClick checks that both fields are filled and equal, then calls
 * authApi.resetPwd on ObraTixLoader.httpExecutorService, and reports the outcome through toasts
 * and tracking. On success it opens UserCenterActivity.
 */
package com.obratix.android.userinforbind.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.userinforbind.model.CommonResult;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 *  修改密码...
 */
public class UserInformationChangePwdActivity extends GlobalBaseActivity implements View.OnClickListener{

    private Button netStep;
    private EditText newPwd;
    private EditText confirmPwd;
    /**
     * Taken from the "ticket" extra and null when it is absent; it is sent to resetPwd unchanged.
     */
    private String ticket;
    /**
     * Taken from the "sms_code" extra and passed to resetPwd as it is.
     */
    private String smsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_change_pwd"));
        // initData runs first so that ticket and smsCode are set before any click can send them.
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            ticket = intent.getStringExtra("ticket");
            smsCode = intent.getStringExtra("sms_code");
        }
    }

    private void initView() {
        netStep = findViewById(ResourceUtil.getId(mContext, "gs_id_net_button"));
        newPwd = findViewById(ResourceUtil.getId(mContext, "gs_id_et_new_pwd"));
        confirmPwd = findViewById(ResourceUtil.getId(mContext, "gs_id_et_new_pwd_confirm"));
    }

    private void initEvent() {
        netStep.setOnClickListener(this);
    }

    @Override
    public void back(View view) {
        finish();
    }

    /**
     * There is no check on which view was clicked, because netStep is the only view registered.
     * Any view registered later would also trigger a reset.
     */
    @Override
    public void onClick(View view) {
        // Despite its name, oldPwdStr holds the text of the newPwd field, and that value is the
        // one sent as the password.
        final String oldPwdStr = newPwd.getText().toString();
        final String confirmPwdStr = confirmPwd.getText().toString();
        // Emptiness of either field is checked before equality, so an empty confirmation shows the
        // hint toast, not the mismatch toast.
        if (TextUtils.isEmpty(oldPwdStr) || TextUtils.isEmpty(confirmPwdStr)) {
            String content = getString(ResourceUtil.getStringId(this, "gs_string_bind_phone_password_hint"));
            ToastUtil.showCustomToast(mContext, content);
            return;
        }
        // equals is exact and case-sensitive: "Abc1" and "abc1" count as different.
        if (!oldPwdStr.equals(confirmPwdStr)) {
            String content = getString(ResourceUtil.getStringId(this, "gs_string_two_pwd_is_different"));
            ToastUtil.showCustomToast(mContext, content);
            return;
        }

        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);
        new AsyncTask<Void, String, CommonResult>() {

            @Override
            protected CommonResult doInBackground(Void... params) {
                try {
                    // Runs on the background executor and returns the server result.
                    CommonResult commonResult =  ObraTixLoader.authApi.resetPwd(mContext, ticket, smsCode, oldPwdStr);
                    return commonResult;
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    int code = e.mCode;
                    String message = e.getMessage();
                    //错误码统一存放
                    if (e.mCode != -1) {
                        message = ObraTixExceptionCode.getErrorMessage(code);
                    }
                    LogUtils.d(message);
                    return new CommonResult(e.mCode, message);
                } catch (HttpException | IOException e) {
                    e.printStackTrace();
                    String netErrorMessage = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                    return new CommonResult(-1, netErrorMessage);
                }
            }

            @Override
            protected void onPostExecute(CommonResult result) {
                // Runs on the UI thread and closes the progress dialog on every path.
                DialogUtil.dismissDialog();
                if (result != null) {
                    if (collectApi != null) {
                        // Reported with three arguments, without the extra tag that the bind
                        // screen passes.
                        collectApi.userInforModuleTrackData("sms_reset_pwd", result.code, result.getMessage());
                    }
                    // Code 0 means success: a toast is shown and UserCenterActivity is started,
                    // but this activity is not finished.
                    if (result.getCode() == 0) {
                        //成功;
                        String success = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_change_pwd_success"));
                        ToastUtil.showCustomToast(mContext, success);
                        Intent intent = new Intent(UserInformationChangePwdActivity.this, UserCenterActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtil.showCustomToast(mContext, result.getMessage());
                    }
                } else {
                    ToastUtil.showCustomToast(mContext, mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                }
            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }
}
