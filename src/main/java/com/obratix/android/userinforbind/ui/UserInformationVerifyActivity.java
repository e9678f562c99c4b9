/*
 * Verifies the user by SMS code for one of three flows, chosen by the "bindType" extra (1, 2 or
 * 3), before opening the next screen for that flow. Intent extras fill the read-only phone field.
 * Tapping the captcha view runs sendSmsCode on ObraTixLoader.httpExecutorService and keeps the
 * returned SmsData. The next button runs nextStep, which sends that SMS ticket with the typed code
 * and, on code 0, calls gotoNext. If no SMS was sent successfully first, nextStep sends an empty
 * ticket.
 */
package com.obratix.android.userinforbind.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.userinforbind.model.CommonResult;
import com.obratix.android.userinforbind.model.SmsData;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.userinforbind.view.CaptchaTextView;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The activity is its own click listener, so onClick picks the action by comparing the clicked
 * view by identity with netStep and captchaTextView.
 */
public class UserInformationVerifyActivity extends GlobalBaseActivity implements View.OnClickListener {
    private TextView telSuffix;
    private LinearLayout telcodell;
    /**
     * Defaults to 1 and is replaced from "bindType". It selects the verify API, the SMS type, the
     * tracking labels and the next screen.
     */
    private int mCurrentType = 1;
    private String tel;
    private int countryId;
    private String telDisplayName = "";
    private String countryCode = "";
    protected EditText mEtTel;
    private Button netStep;
    /**
     * Set only when an SMS send returns code 0, and replaced on each later success. It stays null
     * until then.
     */
    protected SmsData smsData;
    protected EditText captchaEt;
    private CaptchaTextView captchaTextView;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_user_infor_verify"));
        initData();
        initView();
        // initData must run before initView, because initView writes telDisplayName and
        // countryCode into the views.
        initEvent();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mCurrentType = intent.getIntExtra("bindType", 1);
            tel = intent.getStringExtra("tel");
            telDisplayName = intent.getStringExtra("display_name");
            countryCode = intent.getStringExtra("country_code");
            // A missing "country_id" gives 0. The string extras come back null when absent,
            // replacing the "" initial values.
            countryId = intent.getIntExtra("country_id",0);
        }
    }

    private void initView() {
        telSuffix = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_tel_suffix"));
        rootView = findViewById(ResourceUtil.getId(mContext, "gs_user_infor_verify_root"));
        telcodell = findViewById(ResourceUtil.getId(mContext, "gs_id_input_tel_ll"));
        netStep =  findViewById(ResourceUtil.getId(mContext, "gs_id_net_button"));
        mEtTel = findViewById(ResourceUtil.getId(mContext, "gs_id_et_tel"));
        captchaTextView = findViewById(ResourceUtil.getId(this, "gs_id_ct_captcha_gain"));
        captchaEt = findViewById(ResourceUtil.getId(this, "gs_id_et_captcha"));

        // The field is shown but disabled; sendSmsCode uses tel from the intent, not this field's
        // text.
        mEtTel.setEnabled(false);
        mEtTel.setText(telDisplayName);
        telSuffix.setText(countryCode);
    }

    private void initEvent() {
        netStep.setOnClickListener(this);
        captchaTextView.setOnClickListener(this);
    }

    @Override
    public void back(View view) {
        finish();
    }



    @Override
    public void onClick(View v) {
        if (v == netStep) {
            nextStep();

        } else if (v == captchaTextView) {
            sendSmsCode();
        }
    }

    protected void nextStep() {
        final String smsCode = captchaEt.getText().toString();
        // An empty code shows a toast and returns before any dialog or network call.
        if (TextUtils.isEmpty(smsCode)) {
            String str = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_input_verification_code"));
            ToastUtil.showCustomToast(mContext, str);
            return;
        }
        String smsTicket="";
        if (smsData != null) {
            smsTicket = smsData.smsTicket;
        }
        String accessToken="";
        // Flow 3 sends no access token. Other flows read it from the stored user info, and it
        // stays "" when none exists.
        if (mCurrentType!=3){
            UserParcelable userinfo = new UserModel(mContext).getUserinfo();
            if (userinfo!=null)
               accessToken = userinfo.access_token;
        }

        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading,true, false);
        // Final copies let the anonymous AsyncTask capture these values.
        final String finalSmsTicket = smsTicket;
        final String finalAccessKey = accessToken;
        new AsyncTask<Void, String, CommonResult>() {
            @Override
            protected CommonResult doInBackground(Void... voids) {
                try {
                    if (mCurrentType == 3)
                        return ObraTixLoader.authApi.changePwdVerify(mContext, finalSmsTicket, smsCode);
                    else {
                        return ObraTixLoader.authApi.safeVerify(mContext, finalAccessKey, finalSmsTicket, smsCode);
                    }
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    // A code of -1 keeps the exception's own message; any other code is mapped
                    // through getErrorMessage, and the result carries the original code.
                    int code = e.mCode;
                    String msg = e.getMessage();
                    if (e.mCode != -1) {
                        msg = ObraTixExceptionCode.getErrorMessage(code);
                    }
                    LogUtils.d(msg);
                    return new CommonResult(e.mCode, msg);
                } catch (HttpException | IOException e) {
                    e.printStackTrace();
                }
                // Reached only after an HttpException or IOException, which both become code -1
                // with the check-network message.
                String msg = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                return new CommonResult(-1, msg);
            }

            @Override
            protected void onPostExecute(CommonResult result) {
                // The progress dialog is dismissed before any result is handled, so every outcome
                // closes it.
                DialogUtil.dismissDialog();
                if (result != null) {
                    // The tracking label depends only on whether the flow is 3; the result code
                    // and message are reported as received.
                    String desc = mCurrentType== 3?"sms_check":"sms_verify";
                    if (collectApi!=null){
                        collectApi.userInforModuleTrackData(desc,result.code,result.getMessage());
                    }
                    // Only code 0 moves on. The ticket and code passed to gotoNext are the same
                    // values sent to the server.
                    if (result.getCode() == 0) {
                        gotoNext(finalSmsTicket, smsCode);
                    } else {
                        ToastUtil.showCustomToast(mContext, result.getMessage());
                    }
                } else {
                    // doInBackground never returns null as written, so this branch only guards the
                    // result type.
                    ToastUtil.showCustomToast(mContext, mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                }

            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    /**
     * Only flow 3 passes the ticket and SMS code to the next screen. This activity is not
     * finished, and a type other than 1, 2 or 3 opens nothing.
     */
    private void gotoNext(String ticket, String sms_code) {
        if (mCurrentType == 1) {//换绑
            Intent intent = new Intent(mContext, UserInformationChangeBindTelActivity.class);
            startActivity(intent);
        } else if (mCurrentType == 3) {//忘记密码
            Intent intent = new Intent(this, UserInformationChangePwdActivity.class);
            intent.putExtra("ticket", ticket);
            intent.putExtra("sms_code", sms_code);
            startActivity(intent);
        }else if (mCurrentType==2){
            Intent intent = new Intent(this, UserCenterActivity.class);
            startActivity(intent);
        }
    }

    private void sendSmsCode() {
        // Maps the flow to the SMS type sent to the server: bindType 1 gives 2, 3 gives 4, 2 gives
        // 9, and any other value keeps the default 2.
        int type = 2;
        switch (mCurrentType) {
            case 1:
                type = 2;
                break;
            case 3:
                type = 4;
                break;
            case 2:
                type = 9;
                break;
            default:
                break;

        }
        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading,true,false);
        final int finalType = type;
        new AsyncTask<Void, String, SmsData>() {
            @Override
            protected SmsData doInBackground(Void... voids) {
                try {
                    // Sends to tel and countryId as read from the intent, so both may be null or 0
                    // when the extras were absent.
                    return ObraTixLoader.authApi.sendSmsCode(mContext, finalType,countryId, tel);
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    int code = e.mCode;
                    String msg = e.getMessage();
                    if (e.mCode != -1) {
                        msg = ObraTixExceptionCode.getErrorMessage(code);
                    }
                    LogUtils.d(msg);
                    // Failures use the same mapping as nextStep: the exception's code is kept, and
                    // the message is mapped unless the code is -1.
                    return new SmsData(e.mCode, msg);
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String msg = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                return new SmsData(-1, msg);
            }

            @Override
            protected void onPostExecute(SmsData smsData) {
                DialogUtil.dismissDialog();
                if (smsData != null) {
                    // The tracking label is "" for a type other than 1, 2 or 3.
                    String desc = mCurrentType==1?"change_verify":mCurrentType==3?"change_pwd":mCurrentType==2?"verify":"";
                    if (collectApi!=null){
                        collectApi.userInforModuleTrackData("sms_send",smsData.code,smsData.getMessage(),desc);
                    }
                    if (smsData.getCode() == 0) {
                        // The outer field must be named explicitly, since the parameter shadows
                        // it. nextStep later reads smsTicket from this object.
                        UserInformationVerifyActivity.this.smsData = smsData;

                        // Runs only after a successful send; a failed send shows the server
                        // message instead.
                        if (captchaTextView != null) {
                            captchaTextView.start();
                        }
                    } else {
                        ToastUtil.showCustomToast(mContext, smsData.getMessage());
                    }
                } else {
                    ToastUtil.showCustomToast(mContext, mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                }

            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }
}
