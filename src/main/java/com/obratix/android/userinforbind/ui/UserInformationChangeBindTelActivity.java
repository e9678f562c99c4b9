/*
 * Lets a signed-in user rebind the account to a new phone number in two steps: first request an
 * SMS code, then submit it. initView fills the country dropdown from AreaDefault.mCountries and
 * preselects a country, and onItemSelect later replaces that selection and the shown prefix.
 * Tapping the captcha view runs sendSmsCode, which stores the returned SmsData on success.
 * nextStep later sends that SmsData's smsTicket together with the stored access token and the
 * typed code. Both requests run as AsyncTasks on ObraTixLoader.httpExecutorService and turn
 * exceptions into result objects, so onPostExecute handles server errors, network errors and
 * success in one place on the UI thread.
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

/**
 * 修改绑定手机
 */
public class UserInformationChangeBindTelActivity extends GlobalBaseActivity implements View.OnClickListener, GSDrowdownWindow.ListItemSelectListener{

    /**
     * Country picker list; onClick toggles it and onItemSelect or a tap on rootView hides it.
     */
    private GSDrowdownWindow gsDrowdownWindow;
    /**
     * Shows "+" followed by getCountry_id() of the selected country.
     */
    private TextView telSuffix;
    private LinearLayout telcodell;
    private View rootView;
    protected EditText mEtTel;
    private CaptchaTextView captchaTextView;
    protected EditText captchaEt;
    private Button netStep;
    /**
     * The selected country; it stays null when the country list is empty.
     */
    private Country currentCountry;
    /**
     * Always set from currentCountry.getId(), not getCountry_id(); this is the value sendSmsCode
     * sends, and it stays 0 when no country was ever selected.
     */
    private int countryId;
    /**
     * Set only by a successful sendSmsCode; while it is null, nextStep sends an empty ticket.
     */
    protected SmsData smsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks its views up in it.
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_change_bind"));
        // initView runs before initEvent because initEvent registers listeners on the views that
        // initView finds.
        initView();
        initEvent();
    }

    private void initView() {
        gsDrowdownWindow = findViewById(ResourceUtil.getId(mContext, "gs_id_gs_dropdown_view"));
        telSuffix = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_tel_suffix"));
        rootView = findViewById(ResourceUtil.getId(mContext, "gs_user_infor_verify_root"));
        telcodell = findViewById(ResourceUtil.getId(mContext, "gs_id_input_tel_ll"));
        netStep =findViewById(ResourceUtil.getId(mContext, "gs_id_net_button"));
        mEtTel = findViewById(ResourceUtil.getId(mContext, "gs_id_et_tel"));
        captchaTextView = findViewById(ResourceUtil.getId(this, "gs_id_ct_captcha_gain"));
        captchaEt = findViewById(ResourceUtil.getId(this, "gs_id_et_captcha"));
        // Copies the shared country list into a new list before handing it to the dropdown.
        List<Country> allCountries = new ArrayList<>(AreaDefault.mCountries);
        gsDrowdownWindow.setData("+", allCountries);
        // With an empty list nothing is selected, so the prefix text keeps its layout default and
        // countryId stays 0.
        if (allCountries.size() > 0) {
            telSuffix.setText("+" + allCountries.get(0).getCountry_id());
            currentCountry = allCountries.get(0);
            countryId = currentCountry.getId();
            // 默认选中区号 886
            for (Country country1 : allCountries) {
                // The first entry whose getCountry_id() is 886 replaces the first-entry default;
                // with no match the first entry stays selected. Example: for [A with 1, B with
                // 886], the prefix becomes "+886" and countryId becomes B.getId().
                if (country1.getCountry_id() == 886) {
                    telSuffix.setText("+" + 886);
                    currentCountry = country1;
                    countryId = currentCountry.getId();
                    break;
                }
            }
        }
    }

    private void initEvent() {
        // This activity is the single listener for all four views, and onClick tells them apart by
        // reference.
        gsDrowdownWindow.setListItemSelectListener(this);
        telcodell.setOnClickListener(this);
        rootView.setOnClickListener(this);
        netStep.setOnClickListener(this);
        captchaTextView.setOnClickListener(this);
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void onItemSelect(Country country) {
        // Closes the picker after a pick; later SMS requests use the new countryId.
        if (gsDrowdownWindow != null) {
            gsDrowdownWindow.setVisibility(View.GONE);
        }
        telSuffix.setText("+" + country.getCountry_id());
        currentCountry = country;
        countryId = currentCountry.getId();
    }

    @Override
    public void onClick(View view) {
        // Tapping the prefix row toggles the picker. Before it is shown, the current country's id
        // is passed to setSelectColor.
        if (view == telcodell) {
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
        } else if (view == rootView) {
            // A tap elsewhere on the root only closes the picker.
            if (gsDrowdownWindow != null) {
                gsDrowdownWindow.setVisibility(View.GONE);
            }
        } else if (view == netStep) {
            nextStep();
        } else if (view == captchaTextView) {
            sendSmsCode();
        }
    }

    /**
     * Checks the phone field and then the code field, showing a toast and stopping at the first
     * empty one. It then submits the code with the ticket from the last successful sendSmsCode.
     */
    protected void nextStep() {
        String phone = mEtTel.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            phone = this.mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_please_input_telephone"));
            ToastUtil.showCustomToast(mContext, phone);
            return;
        }
        final String smsCode = captchaEt.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            String captcha =this.mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_input_verification_code"));
            ToastUtil.showCustomToast(mContext, captcha);
            return;
        }
        // Left empty when no code has been requested successfully yet.
        String smsTicket = "";
        if (smsData != null) {
            smsTicket = smsData.smsTicket;
        }
        String access_token = "";
        // The access token comes from the stored user info and is empty when none is stored.
        UserParcelable userinfo = new UserModel(mContext).getUserinfo();
        if (userinfo != null) {
            access_token = userinfo.access_token;
        }
        // Copied into final locals so the anonymous AsyncTask can capture them.
        final String finalAccessKey = access_token;
        final String finalSmsTicket = smsTicket;
        // The progress dialog is dismissed in onPostExecute on every path.
        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);
        new AsyncTask<Void, String, CommonResult>() {

            @Override
            protected CommonResult doInBackground(Void... params) {
                try {
                    // The last three arguments are passed as empty strings.
                    CommonResult commonResult =  ObraTixLoader.authApi.sendSmsBind(mContext, finalAccessKey, finalSmsTicket, smsCode, "", "", "");
                    return commonResult;
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    // For any code other than -1, the message is looked up with
                    // ObraTixExceptionCode.getErrorMessage; a code of -1 keeps the exception's own
                    // message.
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
                DialogUtil.dismissDialog();
                // A null result only occurs if sendSmsBind itself returns null.
                if (result != null) {
                    // Every non-null result, whether it succeeded or failed, is reported with the
                    // "change_bind" tag; this is skipped when collectApi is null.
                    if (collectApi != null){
                        collectApi.userInforModuleTrackData("sms_bind", result.code, result.getMessage(), "change_bind");
                    }
                    // Code 0 means success: a toast is shown and UserCenterActivity is started,
                    // but this activity is not finished here.
                    if (result.getCode() == 0) {
                        //成功;
                        String success = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_bind_success"));
                        ToastUtil.showCustomToast(mContext, success);
                        Intent intent = new Intent(mContext, UserCenterActivity.class);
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

    /**
     * Only the phone field is required here; the code field is not checked.
     */
    private void sendSmsCode() {
        final String telNumber = mEtTel.getText().toString();
        if (TextUtils.isEmpty(telNumber)) {
            String phone = this.mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_please_input_telephone"));
            ToastUtil.showCustomToast(mContext, phone);
            return;
        }
        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);
        new AsyncTask<Void, String, SmsData>() {

            @Override
            protected SmsData doInBackground(Void... params) {
                try {
                    // Sends the fixed value 3, the selected countryId and the phone number exactly
                    // as typed.
                    SmsData smsCodeResult =  ObraTixLoader.authApi.sendSmsCode(mContext, 3, countryId, telNumber);
                    return smsCodeResult;
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    int code = e.mCode;
                    String message = e.getMessage();
                    //错误码统一存放
                    if (e.mCode != -1) {
                        // Same error mapping as in nextStep: -1 keeps the exception message, and
                        // other codes use the shared lookup.
                        message = ObraTixExceptionCode.getErrorMessage(code);
                    }
                    LogUtils.d(message);
                    return new SmsData(e.mCode, message);
                } catch (HttpException | IOException e) {
                    e.printStackTrace();
                    String netErrorMessage = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                    return new SmsData(-1, netErrorMessage);
                }
            }

            @Override
            protected void onPostExecute(SmsData result) {
                DialogUtil.dismissDialog();
                if (result != null) {
                    if (collectApi != null) {
                        collectApi.userInforModuleTrackData("sms_send", result.code, result.getMessage(), "change_bind");
                    }
                    // Only a successful result is stored. A failed request leaves any earlier
                    // smsData in place, so nextStep would then reuse the older ticket.
                    if (result.getCode() == 0) {
                        //成功;
                        smsData = result;
                        if (captchaTextView != null) {
                            // start() is called on the captcha view only after a successful send.
                            captchaTextView.start();
                        }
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
