/*
 * Completes a phone binding that began on the empty-password path of UserInformationBindPhoneAct:
 * it shows the phone number it received and collects a nickname, a password and an SMS code.
 * initData rebuilds SmsData from the intent extras, and initView then starts the countdown when a
 * ticket arrived, or sends a fresh code when none did. Each successful resend replaces smsData,
 * whose ticket submitBind sends together with the stored access token, nickname and password
 * through sendSmsBind. On success the user center opens and this screen finishes. Network calls
 * run as AsyncTasks on ObraTixLoader.httpExecutorService.
 */
package com.obratix.android.userinforbind.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.activity.ObraTixAgreementActivity;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.userinforbind.model.CommonResult;
import com.obratix.android.userinforbind.model.SmsData;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.userinforbind.view.CaptchaTextView;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.CheckUtils;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.widget.CheckBoxAgreeLayout;

import java.io.IOException;

import org.apache.http.HttpException;

public class UserInformationBindThirdPartyAct extends GlobalBaseActivity implements View.OnClickListener {

    protected EditText captchaEt; // 验证码
    private CaptchaTextView captchaTextView; // 获取验证码按钮
    protected EditText nickNameEt;
    protected EditText pwdEt;
    private Button netStep;
    private TextView telTv;
    private CheckBoxAgreeLayout checkBoxAgreeLayout_register_submit; // 注册协议

    /**
     * Built from the intent extras only when a non-empty ticket arrived; otherwise it stays null
     * until a resend succeeds.
     */
    protected SmsData smsData;

    /**
     * Both values come only from the intent; countryId defaults to 0 when the extra is missing.
     */
    private String telNumber;
    private int countryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_user_infor_bind_thirdparty"));
        // initData must run first, because initView reads telNumber and smsData to decide whether
        // to request a code.
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            telNumber = intent.getStringExtra("tel");
            countryId = intent.getIntExtra("country_id", 0);
            int code = intent.getIntExtra("code", 0);
            String msg = intent.getStringExtra("messsage");
            String smsTicket = intent.getStringExtra("ticket");
            // A missing or empty ticket leaves smsData null, which makes initView request a new
            // code.
            if (!TextUtils.isEmpty(smsTicket)) {
                smsData = new SmsData(code, msg);
                smsData.setSmsTicket(smsTicket);
            }
        }
    }

    private void initView() {
        netStep = (Button) findViewById(ResourceUtil.getId(mContext, "gs_id_net_button"));
        checkBoxAgreeLayout_register_submit =
                (CheckBoxAgreeLayout) findViewById(ResourceUtil.getId(mContext,
                        "obratix_id_checkboxAgreeLayout_thirdparty_bind"));
        nickNameEt = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_et_nickname"));
        pwdEt = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_et_password"));
        captchaEt = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_et_captcha"));
        captchaTextView = (CaptchaTextView) findViewById(ResourceUtil.getId(mContext, "gs_id_ct_captcha_gain"));
        telTv = (TextView) findViewById(ResourceUtil.getId(mContext, "gs_id_tv_user_phone"));

        // With no phone number nothing is shown, no countdown starts and no code is requested.
        if (!TextUtils.isEmpty(telNumber)) {
            telTv.setText(telNumber);

            // For example, arriving with a ticket starts the countdown without a second SMS;
            // arriving without one triggers sendSmsCode at once.
            if (smsData != null && smsData.getSmsTicket() != null) {
                switchCaptcha(true);
            } else {
                sendSmsCode();
            }
        }

        // The agreement checkbox starts checked, and its state is passed to
        // CheckUtils.checkFormThirdBind on submit.
        checkBoxAgreeLayout_register_submit.getmCheckBox().setChecked(true);
    }

    private void initEvent() {
        netStep.setOnClickListener(this);
        captchaTextView.setOnClickListener(this);
        // The agreement link opens ObraTixAgreementActivity over this screen.
        checkBoxAgreeLayout_register_submit.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ObraTixAgreementActivity.class);
                UserInformationBindThirdPartyAct.this.startActivity(intent);
            }
        });
    }

    @Override
    public void back(View view) {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        if (v == netStep) {
            // CheckUtils.checkFormThirdBind decides from nickname, code, password and the
            // agreement state whether submit may run.
            if (CheckUtils.checkFormThirdBind(mContext, nickNameEt, captchaEt, pwdEt,
                    checkBoxAgreeLayout_register_submit.isChecked())) {
                submitBind();
            }
        } else if (v == captchaTextView) {
            sendSmsCode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the captcha countdown when the activity is destroyed.
        switchCaptcha(false);
    }

    private void switchCaptcha(boolean start) {
        if (captchaTextView != null) {
            if (start) {
                captchaTextView.start();
            } else {
                captchaTextView.shutdown();
            }
        }
    }

    // 提交绑定
    protected void submitBind() {

        // No field checks are made here; onClick calls submitBind only after
        // CheckUtils.checkFormThirdBind returns true.
        final String smsCode = captchaEt.getText().toString(); // 短信验证码
        final String nickname = nickNameEt.getText().toString(); // 昵称
        final String pwd = pwdEt.getText().toString(); // 密码

        // The ticket is "" when no SMS result exists, and the request is still sent.
        String smsTicketTmp = smsData != null ? smsData.smsTicket : "";

        UserModel userModel = new UserModel(mContext);
        UserParcelable userinfo = userModel.getUserinfo();
        // The access token comes from the stored user info, or is "" when there is none.
        String access_tokenTmp = userinfo != null ? userinfo.access_token : "";

        DialogUtil.showProgress(mContext, null,
                BSGameSDKR.string.obratix_loading, true, false);
        final String access_token = access_tokenTmp;
        final String smsTicket = smsTicketTmp;
        new AsyncTask<Void, String, CommonResult>() {
            @Override
            protected CommonResult doInBackground(Void... params) {

                try {
                    // Unlike the phone screen, this request carries the nickname and password. The
                    // fourth argument is still "".
                    return ObraTixLoader.authApi.sendSmsBind(mContext, access_token, smsTicket, smsCode, "", nickname, pwd);
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    int errorCode = e.mCode;
                    String message = e.getMessage();

                    // A code of -1 keeps the exception's own message; any other code is swapped
                    // for the SDK's mapped text.
                    if (e.mCode != -1) {
                        message = ObraTixExceptionCode.getErrorMessage(errorCode);
                    }

                    LogUtils.d(message);
                    return new CommonResult(e.mCode, message);
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An HttpException or IOException ends here with code -1 and the check-network
                // text.
                String pleaseCheckNet = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                return new CommonResult(-1, pleaseCheckNet);
            }

            @Override
            protected void onPostExecute(CommonResult result) {
                DialogUtil.dismissDialog();

                if (result != null) {
                    // Tracked with "sms_bind" and "thrid_bind" before the outcome is checked.
                    if (collectApi != null) {
                        collectApi.userInforModuleTrackData(
                                "sms_bind", result.code, result.getMessage(), // code，msg
                                "thrid_bind"); // 三方绑定手机
                    }

                    // Code 0 shows the success toast, opens the user center and finishes this
                    // screen. Any other code shows the message carried in the result.
                    if (result.getCode() == 0) {
                        String strRes = mContext.getString(ResourceUtil.getStringId(mContext,
                                "gs_string_user_bind_success"));
                        ToastUtil.showCustomToast(mContext, strRes);

                        // sdk用户中心
                        Intent intent = new Intent(mContext, UserCenterActivity.class);
                        mContext.startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showCustomToast(mContext, result.getMessage());
                    }
                } else {
                    ToastUtil.showCustomToast(mContext,
                            mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                }
            }

        }.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    private void sendSmsCode() {
        // The number always comes from the intent and cannot be edited on this screen.
        final String telNumber = this.telNumber;
        if (TextUtils.isEmpty(telNumber)) {
            String please_input_telephone = mContext.getString(ResourceUtil.getStringId(mContext,
                    "gs_string_please_input_telephone"));
            ToastUtil.showCustomToast(mContext, please_input_telephone);
            return;
        }

        DialogUtil.showProgress(mContext, null,
                BSGameSDKR.string.obratix_loading, true, false);
        new AsyncTask<Void, String, SmsData>() {

            @Override
            protected SmsData doInBackground(Void... params) {
                try {
                    // Uses the country id passed from the phone screen, or 0 when it was absent.
                    return ObraTixLoader.authApi.sendSmsCode(mContext, 1, countryId, telNumber);
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    int errorCode = e.mCode;
                    String message = e.getMessage();
                    if (e.mCode != -1) {
                        message = ObraTixExceptionCode.getErrorMessage(errorCode);
                    }

                    LogUtils.d(message);
                    return new SmsData(e.mCode, message);
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String pleaseCheckNet = getResources().getString(BSGameSDKR.string.obratix_please_check_net);

                return new SmsData(-1, pleaseCheckNet);
            }

            @Override
            protected void onPostExecute(final SmsData result) {
                DialogUtil.dismissDialog();

                if (result != null) {
                    // Success replaces smsData, so submitBind sends the newest ticket. On failure
                    // the earlier smsData, if any, is kept.
                    if (result.getCode() == 0) {
                        smsData = result;
                        switchCaptcha(true);
                    } else {
                        ToastUtil.showCustomToast(mContext, result.getMessage());
                    }

                    // The "sms_send" event is tracked after the outcome is handled, for both
                    // success and failure.
                    if (collectApi != null) {
                        collectApi.userInforModuleTrackData(
                                "sms_send", result.code, result.getMessage(), // code，msg
                                "thrid_bind"); // 三方绑定手机
                    }

                } else {
                    ToastUtil.showCustomToast(mContext,
                            mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                }
            }

        }.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }
}
