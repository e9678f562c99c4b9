/*
 * Binds a phone number to the signed-in user in one of two flows, chosen by the boolean intent
 * extra "emptyPwd". When it is false, the user picks a dialing code, requests an SMS code and
 * submits that code with the stored SMS ticket and access token through sendSmsBind. When it is
 * true, a successful code request hands the phone number, country id and SMS result to
 * UserInformationBindThirdPartyAct, which finishes the binding there. The selected country's id in
 * countryId feeds every code request, and the SmsData kept by a successful request in the submit
 * flow supplies the ticket that submitBind sends. Both network calls run as AsyncTasks on
 * ObraTixLoader.httpExecutorService, and their results are handled on the UI thread.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.Country;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.userinforbind.model.CommonResult;
import com.obratix.android.userinforbind.model.SmsData;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.userinforbind.view.CaptchaTextView;
import com.obratix.android.userinforbind.view.GSDrowdownWindow;
import com.obratix.android.utils.AreaDefault;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class UserInformationBindPhoneAct extends GlobalBaseActivity implements View.OnClickListener,
        GSDrowdownWindow.ListItemSelectListener {

    private View rootView; // 页面根view
    private LinearLayout telcodell; // + 86
    private TextView telSuffix;
    private GSDrowdownWindow gsDrowdownWindow; // 区号下拉框
    protected EditText mEtTel; // 手机号码
    protected EditText captchaEt; // 验证码
    private RelativeLayout captchaRe;
    private CaptchaTextView captchaTextView; // 获取验证码按钮
    private Button netStep;
    /**
     * Null until a code request in the submit flow succeeds; submitBind reads its ticket and sends
     * "" while it is still null.
     */
    protected SmsData smsData;
    private Country currentCountry; // 当前所选区号
    /**
     * Holds currentCountry.getId(), not the dialing number shown in telSuffix; sendSmsCode sends
     * this id.
     */
    private int countryId;
    /**
     * Read from the extra "emptyPwd" with a default of false; it decides the button label, whether
     * the captcha row is shown and what the button does.
     */
    private boolean isEmptyPwd; // 是否空密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_user_infor_bind_phone"));

        // initData must run before initView, because initView reads isEmptyPwd to lay out the
        // captcha row and the button.
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        Intent intentResult = getIntent();
        if (intentResult != null) {
            isEmptyPwd = intentResult.getBooleanExtra("emptyPwd", false);
        }
    }

    private void initView() {
        gsDrowdownWindow = (GSDrowdownWindow) findViewById(ResourceUtil.getId(mContext, "gs_id_gs_dropdown_view"));
        telSuffix = (TextView) findViewById(ResourceUtil.getId(this.mContext, "gs_id_tv_tel_suffix"));
        rootView = findViewById(ResourceUtil.getId(mContext, "gs_user_infor_bind_phone_root"));

        telcodell = (LinearLayout) findViewById(ResourceUtil.getId(this.mContext, "gs_id_input_tel_ll"));
        captchaRe = (RelativeLayout) findViewById(ResourceUtil.getId(mContext, "gs_id_rl_tel_captcha"));
        netStep = (Button) findViewById(ResourceUtil.getId(mContext, "gs_id_net_button"));
        mEtTel = (EditText) findViewById(ResourceUtil.getId(this.mContext, "gs_id_et_tel"));
        captchaEt = (EditText) findViewById(ResourceUtil.getId(this.mContext, "gs_id_et_captcha"));
        captchaTextView = (CaptchaTextView) findViewById(ResourceUtil.getId(mContext, "gs_id_ct_captcha_gain"));

        // The dropdown is given a new list built from AreaDefault.mCountries, not that list
        // itself.
        List<Country> list = new ArrayList<Country>(AreaDefault.mCountries);
        gsDrowdownWindow.setData("+", list);

        // With an empty country list, telSuffix keeps its layout text, currentCountry stays null
        // and countryId stays 0.
        if (list.size() > 0) {
            // The first entry is the fallback. For example, if it has country_id 1 the prefix
            // reads "+1", unless a later entry has country_id 886, in which case "+886" and that
            // entry's id are used instead.
            telSuffix.setText("+" + list.get(0).getCountry_id());
            currentCountry = list.get(0);
            countryId = currentCountry.getId();

            // The loop stops at the first entry whose country_id is 886.
            for (Country country : list) {
                if (country.getCountry_id() == 886) {
                    telSuffix.setText("+" + 886);
                    currentCountry = country;
                    countryId = currentCountry.getId();
                    break;
                }
            }
        }

        // 根据情形处理下一步按钮
        if (isEmptyPwd) {
            // In the empty-password flow the code is entered on the next screen, so the captcha
            // row is hidden here and the button only advances.
            captchaRe.setVisibility(View.GONE);
            String strNext = mContext.getString(ResourceUtil.getStringId(mContext, "obratix_next"));
            netStep.setText(strNext);
        } else {
            captchaRe.setVisibility(View.VISIBLE);
            String strSubmit = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_bind_phone_submit"));
            netStep.setText(strSubmit);
        }
    }

    // 绑定事件
    private void initEvent() {
        gsDrowdownWindow.setListItemSelectListener(this);
        telcodell.setOnClickListener(this);
        rootView.setOnClickListener(this);
        netStep.setOnClickListener(this);
        captchaTextView.setOnClickListener(this);
    }

    @Override
    public void back(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the captcha countdown when the activity is destroyed.
        switchCaptcha(false);
    }

    @Override
    public void onClick(View v) {
        // A tap on the dialing-code row toggles the dropdown, and highlights the current country
        // by its id before the dropdown is shown.
        if (v == telcodell) {
            if (gsDrowdownWindow != null) {
                if (gsDrowdownWindow.getVisibility() == View.VISIBLE) {
                    gsDrowdownWindow.setVisibility(View.GONE);
                } else {
                    if (currentCountry != null) {
                        gsDrowdownWindow.setSelectColor(currentCountry.getId());
                    }
                    gsDrowdownWindow.setVisibility(View.VISIBLE);
                }
            }
        } else if (v == rootView) {
            // A tap anywhere else on the page closes the dropdown.
            if (gsDrowdownWindow != null) {
                gsDrowdownWindow.setVisibility(View.GONE);
            }
        } else if (v == netStep) {
            if (isEmptyPwd) {
                nextStep();
            } else {
                submitBind();
            }
        } else if (v == captchaTextView) {
            // Passes false, so a successful request is stored in smsData and starts the countdown
            // instead of leaving the screen.
            sendSmsCode(false);
        }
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

    @Override
    public void onItemSelect(Country country) {
        if (gsDrowdownWindow != null) {
            gsDrowdownWindow.setVisibility(View.GONE);
        }

        telSuffix.setText("+" + country.getCountry_id());
        currentCountry = country;
        countryId = currentCountry.getId();
    }

    // 下一步（仅仅用于空密码用户）
    protected void nextStep() {
        // Passing true makes a successful code request open the third-party screen; the result is
        // never stored in smsData here.
        sendSmsCode(true);
    }

    /** 去进入三方绑定页面（仅仅用于空密码用户）
     * @param tel 手机号
     * @param smsData 验证码
     */
    protected void goToThirdPartyAct(String tel, SmsData smsData) {
        // The extra keys must match, spelling included, the keys read in
        // UserInformationBindThirdPartyAct.initData. A non-empty "ticket" makes that screen start
        // its countdown without sending a second SMS. This activity is not finished, so going back
        // returns here.
        Intent intent = new Intent(mContext, UserInformationBindThirdPartyAct.class);
        intent.putExtra("tel", tel);
        intent.putExtra("country_id", countryId);
        intent.putExtra("code", smsData.getCode());
        intent.putExtra("messsage", smsData.getMessage());
        intent.putExtra("ticket", smsData.getSmsTicket());

        startActivity(intent);
    }

    // 提交绑定（仅仅用于有密码用户）
    protected void submitBind() {

        // 判断手机是否为空
        if (TextUtils.isEmpty(mEtTel.getText().toString())) {
            // Only emptiness is checked; the number's format is left to the server.
            String strRes = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_please_input_telephone"));
            ToastUtil.showCustomToast(mContext, strRes);
            return;
        }

        // 判断验证码是否为空
        final String smsCode = captchaEt.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            String strRes =
                    mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_input_verification_code"));
            ToastUtil.showCustomToast(mContext, strRes);
            return;
        }

        // If no code was requested on this screen, the ticket is "" and the bind request is still
        // sent.
        String smsTicketTmp = smsData != null ? smsData.smsTicket : "";
        UserModel userModel = new UserModel(mContext);
        UserParcelable userinfo = userModel.getUserinfo();
        // The access token comes from the stored user info, or is "" when there is none.
        String access_tokenTmp = userinfo != null ? userinfo.access_token : "";

        // doInBackground returns a non-null result on every path, so onPostExecute always
        // dismisses this dialog.
        DialogUtil.showProgress(mContext, null,
                BSGameSDKR.string.obratix_loading, true, false);
        // These are copied into final locals so the anonymous task can capture them.
        final String access_token = access_tokenTmp;
        final String smsTicket = smsTicketTmp;
        new AsyncTask<Void, String, CommonResult>() {

            @Override
            protected CommonResult doInBackground(Void... params) {

                try {
                    // A ObraTixExceptionCode becomes a result with its own code. Any code other
                    // than -1 swaps the message for the SDK's mapped text.
                    return ObraTixLoader.authApi.sendSmsBind(mContext, access_token, smsTicket, smsCode, "", "", "");
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    int errorCode = e.mCode;
                    String message = e.getMessage();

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

                String pleaseCheckNet = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                // For example, an IOException yields CommonResult(-1, the check-network text).
                return new CommonResult(-1, pleaseCheckNet);
            }

            @Override
            protected void onPostExecute(CommonResult result) {
                DialogUtil.dismissDialog();

                if (result != null) {
                    // The event is tracked with "sms_bind" and "bind" before the outcome is
                    // checked, so successes and failures are both recorded.
                    if (collectApi != null) {
                        collectApi.userInforModuleTrackData(
                                "sms_bind", result.code, result.getMessage(), // code，msg
                                "bind"); // 绑定手机
                    }

                    // Code 0 means success: a toast is shown, the user center opens and this
                    // screen finishes. Any other code shows the message carried in the result.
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
                    // Reached only if sendSmsBind itself returns null.
                    ToastUtil.showCustomToast(mContext,
                            mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                }
            }

        }.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    /** 发送验证码
     * @param isForNextStep 是否是为了下一步
     */
    private void sendSmsCode(final boolean isForNextStep) {
        // The number is read on the UI thread and kept final, so the background task uses the
        // value from the moment of the tap.
        final String telNumber = mEtTel.getText().toString();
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
                    // Sends the currently selected countryId, so picking another country before
                    // tapping changes where the code goes.
                    return ObraTixLoader.authApi.sendSmsCode(mContext, 1, countryId, telNumber);
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    int errorCode = e.mCode;
                    String message = e.getMessage();
                    if (e.mCode != -1) {
                        message = ObraTixExceptionCode.getErrorMessage(errorCode);
                    }

                    LogUtils.d(message);
                    // An API error code is carried into SmsData, so onPostExecute shows the mapped
                    // message rather than failing.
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
                    if (collectApi != null) {
                        // The send attempt is tracked with "sms_send" and "bind" for both
                        // outcomes.
                        collectApi.userInforModuleTrackData(
                                "sms_send", result.code, result.getMessage(), // code，msg
                                "bind"); // 绑定手机
                    }

                    if (result.getCode() == 0) {
                        // On success, the next-step flow hands the result straight to the
                        // third-party screen. The submit flow stores it for submitBind and starts
                        // the countdown.
                        if (isForNextStep) {
                            goToThirdPartyAct(telNumber, result);
                        } else {
                            smsData = result;
                            switchCaptcha(true);
                        }
                    } else {
                        // After a failure the countdown is not started and smsData keeps any
                        // earlier result.
                        ToastUtil.showCustomToast(mContext, result.getMessage());
                    }

                } else {
                    ToastUtil.showCustomToast(mContext,
                            mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                }
            }

        }.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }
}
