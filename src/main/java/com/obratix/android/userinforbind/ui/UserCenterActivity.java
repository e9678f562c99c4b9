/*
 * Shows the signed-in user's uid and nickname from stored UserModel data, then fetches
 * phone-binding info on ObraTixLoader.httpExecutorService behind a progress dialog while the root
 * view stays invisible. On success refreshTelUI keeps the result and sets the phone row by
 * telEffectiveState and the change-password row by the password and phone data. onClick ignores
 * taps until that result exists, then opens the bind-phone or verify screen with the phone details
 * as intent extras. A new intent re-runs the fetch, and both back paths notify ObraTix through
 * userCenterCallback.
 */
package com.obratix.android.userinforbind.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.userinforbind.model.BindInforData;
import com.obratix.android.userinforbind.model.BindType;
import com.obratix.android.userinforbind.model.ITelConstantKey;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpException;

public class UserCenterActivity extends GlobalBaseActivity implements View.OnClickListener {

    /**
     * Loaded once in initView; when it is null the fetch is made with an empty access token.
     */
    private UserParcelable mUser;

    private TextView mUserInfoUid;

    private TextView mUserNickName;

    private LinearLayout mUserInformationTelLlBindGo;


    private LinearLayout mUseCenterChangePwdGo;

    private RelativeLayout mRlChangePwd;

    private View mLine;

    private ImageView bindTelArrow;

    private ImageView telIcon;

    private TextView bindTellGo;

    private TextView mUserInformationTelStatusTv;

    /**
     * Holds the last successful bind info; it is reset to null at the start of every fetch and
     * stays null after a failed one, which disables onClick.
     */
    private BindInforData mBindInforData;

    /**
     * Hidden until the first fetch finishes, whatever its outcome.
     */
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by resource name through ResourceUtil instead of a generated R
        // constant.
        final int layoutId = ResourceUtil.getLayoutId(this, "obratix_activity_user_center");
        setContentView(layoutId);
        // Order matters: initView must run before initData, because initData reads the access
        // token from mUser, which initView sets.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mUserInformationTelStatusTv = findViewById(ResourceUtil.getId(this, "gs_id_tv_user_infor_tel_status"));
        mUserInformationTelLlBindGo = findViewById(ResourceUtil.getId(this, "gs_id_ll_user_infor_tel"));
        mUseCenterChangePwdGo = findViewById(ResourceUtil.getId(this, "gs_id_ll_user_infor_change_pwd"));
        mUserInfoUid = findViewById(ResourceUtil.getId(this, "gs_id_tv_user_id"));
        mUserNickName = findViewById(ResourceUtil.getId(this, "gs_id_tv_user_nick_name"));
        bindTellGo = findViewById(ResourceUtil.getId(this, "gs_id_tel_bind_go"));
        bindTelArrow = findViewById(ResourceUtil.getId(this, "gs_id_tel_bind_arrow"));
        telIcon = findViewById(ResourceUtil.getId(this, "gs_id_iv_user_infor_tel"));
        mRlChangePwd = findViewById(ResourceUtil.getId(this, "gs_id_rl_chanmeg_pwd"));
        mLine = findViewById(ResourceUtil.getId(this, "gs_id_vw_user_infor_line"));
        rootView = findViewById(ResourceUtil.getId(this, "gs_id_usercenter_root"));
        rootView.setVisibility(View.INVISIBLE);

        UserModel userModel = new UserModel(mContext);
        mUser = userModel.getUserinfo();
        // Without a stored user the uid and nickname views keep their layout text.
        if (mUser != null) {
            mUserInfoUid.setText(mUser.uid);
            mUserNickName.setText(mUser.nickname);
        }
    }

    /**
     * Only the bind info is re-fetched here; mUser and its uid stay as first loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData();
    }

    private void initEvent() {
        mUserInformationTelLlBindGo.setOnClickListener(this);
        mUseCenterChangePwdGo.setOnClickListener(this);
    }

    /**
     * Finishes first, then calls userCenterCallback only when an ObraTix instance exists;
     * onBackPressed follows the same order.
     */
    @Override
    public void back(View v) {
        finish();

        if (ObraTix.getInstance() != null) {
            ObraTix.getInstance().userCenterCallback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (ObraTix.getInstance() != null) {
            ObraTix.getInstance().userCenterCallback();
        }
    }

    private void initData() {
        String accessToken = mUser != null ? mUser.access_token : "";
        // Clearing the previous result makes onClick ignore taps until this fetch succeeds.
        mBindInforData = null;
        // The dialog is dismissed in onPostExecute, which every path of the task reaches.
        DialogUtil.showProgress(this, null, BSGameSDKR.string.obratix_loading, true, false);
        new AsyncTask<Void, String,  BindInforData>() {

            @Override
            protected  BindInforData doInBackground(Void... params) {
                try {
                    // A ObraTixExceptionCode becomes a result carrying its code. The message is
                    // replaced by the looked-up error text unless the code is -1, in which case
                    // the exception's own message is kept.
                    return ObraTixLoader.authApi.getUserInfor(UserCenterActivity.this, accessToken);
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    int code = e.mCode;
                    String message = e.getMessage();
                    if (e.mCode != -1) {
                        message = ObraTixExceptionCode.getErrorMessage(code);
                    }

                    LogUtils.d(message);
                    return new  BindInforData(e.mCode, message);
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This -1 differs from an ObraTixExceptionCode -1, which keeps the exception's own
                // message.
                String message = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                return new  BindInforData(-1, message);
            }

            @Override
            protected void onPostExecute( BindInforData result) {
                // Shown even on failure, so the page then displays only the stored uid and
                // nickname with its default rows.
                rootView.setVisibility(View.VISIBLE);
                DialogUtil.dismissDialog();
                // doInBackground builds a non-null result on every failure path, so null here
                // means getUserInfor itself returned null.
                if (result != null) {
                    if (collectApi != null) {
                        // Every returned outcome is tracked with its code and message, including
                        // failures.
                        collectApi.userInforModuleTrackData("user_bind_infor", result.code, result.getMessage());
                    }
                    // Only code 0 updates the rows; any other code just shows its message as a
                    // toast.
                    if (result.getCode() == 0) {
                        refreshTelUI(result);
                    } else {
                        ToastUtil.showCustomToast(UserCenterActivity.this, result.getMessage());
                    }
                } else {
                    ToastUtil.showCustomToast(UserCenterActivity.this, getString(BSGameSDKR.string.obratix_server_return_error));
                }
            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    /**
     * Only this method sets mBindInforData to a non-null value, so taps work only after a
     * successful fetch.
     */
    private void refreshTelUI( BindInforData bindInforData) {
        if (bindInforData == null) {
            return;
        }
        mBindInforData = bindInforData;
        // The server nickname replaces the stored one only when it is non-empty.
        if (!TextUtils.isEmpty(bindInforData.getNickName())) {
            mUserNickName.setText(bindInforData.getNickName());
        }
        // State 1 shows the change-binding label with the country code and number, state 2 the
        // security-verification label with the same text in a warning color and verify icons, and
        // any other value the go-to-bind label; that default case leaves the status text
        // untouched.
        switch (bindInforData.telEffectiveState) {
            default:
                bindTellGo.setText(getString(ResourceUtil.getStringId(this, "gs_string_go_to_bind")));
                telIcon.setImageResource(ResourceUtil.getDrawableId(this,
                        "obratix_user_center_phone"));
                bindTelArrow.setImageResource(ResourceUtil.getDrawableId(this,
                        "gs_ic_infor_arrow_right"));
                bindTellGo.setTextColor(ResourceUtil.getColor(this, ResourceUtil.getColorId(this, "gs_color_main")));
                break;
            case 2:
                bindTellGo.setText(getString(ResourceUtil.getStringId(this, "gs_string_security_verification")));
                mUserInformationTelStatusTv.setText(bindInforData.getCountryCodeWithString() + " " + bindInforData.telDisplayName);
                telIcon.setImageResource(ResourceUtil.getDrawableId(this,
                        "gs_ic_infor_safe_verify"));
                bindTelArrow.setImageResource(ResourceUtil.getDrawableId(this,
                        "gs_ic_infor_safe_verify_arrow_right"));
                bindTellGo.setTextColor(ResourceUtil.getColor(this,
                        ResourceUtil.getColorId(this, "gs_color_FFB027")));
                break;
            case 1:
                bindTellGo.setText(getString(ResourceUtil.getStringId(this, "gs_string_change_binding")));
                mUserInformationTelStatusTv.setText(bindInforData.getCountryCodeWithString() + " " + bindInforData.telDisplayName);
                telIcon.setImageResource(ResourceUtil.getDrawableId(this,
                        "obratix_user_center_phone"));
                bindTelArrow.setImageResource(ResourceUtil.getDrawableId(this,
                        "gs_ic_infor_arrow_right"));
                bindTellGo.setTextColor(ResourceUtil.getColor(this, ResourceUtil.getColorId(this, "gs_color_main")));
                break;
        }
        //当空密码与tel为空或者国家相关的表示的时候不显示
        if (bindInforData.emptyPwd ||
                TextUtils.isEmpty(bindInforData.telDisplayName) || bindInforData.countryId == 0 || TextUtils.isEmpty(bindInforData.countryCode)) {
            mRlChangePwd.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        } else {
            mRlChangePwd.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps made before a successful fetch, or after a failed one, are dropped silently.
        if (mBindInforData == null) {
            return;
        }
        if (v == mUserInformationTelLlBindGo) {
            // Uses the same state mapping as refreshTelUI, so each label leads to its matching
            // screen.
            switch (mBindInforData.telEffectiveState) {
                case 2:
                    // The dialog shows the current status text as the user name; the bindType it
                    // passes back is forwarded unchanged to the verify screen with the phone
                    // details.
                    UserInformationCheckTipDialog.create(UserCenterActivity.this).setUserName(
                            mUserInformationTelStatusTv.getText()
                                    .toString()
                    ).setCallBackListener(new UserInformationCheckTipDialog.InformationCheckCallBack() {
                        @Override
                        public void onResult(View v, int bindType) {
                            Intent intent = new Intent(mContext, UserInformationVerifyActivity.class);
                            intent.putExtra(ITelConstantKey.COUNTRY_CODE, mBindInforData.getCountryCodeWithString());
                            intent.putExtra(ITelConstantKey.TEL_KEY, mBindInforData.tel);
                            intent.putExtra(ITelConstantKey.DISPLAY_NAME, mBindInforData.telDisplayName);
                            intent.putExtra(ITelConstantKey.COUNTRY_ID, mBindInforData.countryId);
                            intent.putExtra(BindType.BIND_TYPE_KEY, bindType);
                            startActivity(intent);
                        }
                    }).show();
                    break;
                // Unbound or unknown states open the bind-phone screen, which receives only the
                // empty-password flag.
                default:
                    Intent intentBind = new Intent(mContext, UserInformationBindPhoneAct.class);
                    intentBind.putExtra(ITelConstantKey.EMPTY_PWD, mBindInforData.emptyPwd);
                    startActivity(intentBind);
                    break;
                // A bound number goes through verification in EXCHANGE_BIND mode, carrying the
                // current number so it can be checked before rebinding.
                case 1:
                    Intent changeIntent = new Intent(mContext, UserInformationVerifyActivity.class);
                    changeIntent.putExtra(BindType.BIND_TYPE_KEY, BindType.EXCHANGE_BIND);
                    changeIntent.putExtra(ITelConstantKey.COUNTRY_CODE, mBindInforData.getCountryCodeWithString());
                    changeIntent.putExtra(ITelConstantKey.TEL_KEY, mBindInforData.tel);
                    changeIntent.putExtra(ITelConstantKey.DISPLAY_NAME, mBindInforData.telDisplayName);
                    changeIntent.putExtra(ITelConstantKey.COUNTRY_ID, mBindInforData.countryId);
                    startActivity(changeIntent);
                    break;
            }
        } else if (v == mUseCenterChangePwdGo) {
            Intent intent = new Intent(mContext, UserInformationVerifyActivity.class);
            intent.putExtra(BindType.BIND_TYPE_KEY, BindType.CHANGE_PWD);
            intent.putExtra(ITelConstantKey.COUNTRY_CODE, mBindInforData.getCountryCodeWithString());
            intent.putExtra(ITelConstantKey.TEL_KEY, mBindInforData.tel);
            intent.putExtra(ITelConstantKey.DISPLAY_NAME, mBindInforData.telDisplayName);
            intent.putExtra(ITelConstantKey.COUNTRY_ID, mBindInforData.countryId);
            startActivity(intent);
        }
    }

}
