/*
 * Runs the SDK's account screen. Login, phone registration, password reset, image captcha, account
 * activation, tourist login and third-party sign-in are all panels of one content view, swapped by
 * visibility changes and slide animations. Two int markers drive navigation: currLayout holds the
 * panel now shown, and entrance holds the panel the session began on. The show methods read
 * currLayout to pick animations, and onBackPressed reads both markers to pick the way back.
 * Network work runs in SimpleTaskCallBackListener calls or in AsyncTasks on
 * ObraTixLoader.httpExecutorService, and background code reaches the UI by sending message codes
 * to mHandler. A session ends in one of two ways: finishing() stores a JSON result under the
 * caller's pid in ObraTixHelper.resultMap and wakes the thread waiting on the matching lockMap
 * object, or the activity hands over to the welcome or tourist screen.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CheckedThread;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.OneLoginCheckedThread;
import com.obratix.android.api.TouristLoginCheckedThread;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.dialog.BSRevokeRoleDialog;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.login.ThirdpartyLogin;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.Country;
import com.obratix.android.model.ResetPwSwitchPreference;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UNamePwdMap;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCache;
import com.obratix.android.model.UserinfoCacheModel;
import com.obratix.android.model.UsernameListModel;
import com.obratix.android.task.RevertTask;
import com.obratix.android.utils.AreaDefault;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.ObraTixTransformationMethod;
import com.obratix.android.utils.CheckUtils;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.PopLayoutHelper;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.utils.Utils;
import com.obratix.android.widget.APScrollView;
import com.obratix.android.widget.CheckBoxAgreeLayout;
import com.obratix.android.widget.SwitchImg;
import com.obratix.android.widget.UserAutoViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch extras must hold CallingPid, an intent value of tourist_bind, login or register, and the
 * appId, channel, serverId, merchantId, key and appKey strings that onCreate copies into
 * CoreModel. Panels are looked up once in onCreate and only their visibility changes afterwards,
 * so every show method has to hide the panel it leaves.
 */
public class Login_RegActivity extends BaseActivity {
    /**
     * Sent in Message.arg1 together with SHOW_REVOKE_DIALOG. After the revoke dialog is confirmed
     * or cancelled, showRevokeDialog then returns the user to the login panel. Messages sent
     * without arg1 carry 0 and get no such follow-up.
     */
    public static final int REVERT_FROM_USER_AUTO_LOG_IN = 1;
    /**
     * Message.what codes read by mHandler; each one runs the matching show method on the main
     * thread. They share the what space with ENTRANCE_FROM_ACTIVATE (3), which background
     * callbacks also send, so a new code must not reuse 3.
     */
    private static final int SHOW_CAPTCHA = 1001;
    private static final int SHOW_RESET_PWD = 1002;
    private static final int SHOW_REG = 1003;
    private static final int SHOW_REG_SUBMIT = 1004;
    private static final int SHOW_LOGIN = 1005;
    private static final int SHOW_REVOKE_DIALOG = 1007;

    /**
     * 激活来源:登录
     */
    private static final int ACTIVATE_STATUS_LOGIN = 2001;
    /**
     * 激活来源:游客登陆
     */
    private static final int ACTIVATE_STATUS_TOURIST = 2002;
    /**
     * 激活来源: 游客自动登陆
     */
    private static final int ACTIVATE_STATUS_AUTO_TOURIST = 2003;

    /**
     * 界面标识，用于记录当前所在界面（currLayout）及界面入口（entrance）
     */
    private final int ENTRANCE_FROM_LOGIN = 0;
    private final int ENTRANCE_FROM_REG = 1;
    private final int ENTRANCE_FROM_REG_SUBMIT = 2;
    private final int ENTRANCE_FROM_COUPON = 5;
    private final int ENTRANCE_FROM_REG_UNAME = 6;
    private final int ENTRANCE_FORM_RESET_PWD = 7;
    /**
     * Set just before an unactivated tourist login sends message 3, so showActivate binds the
     * activate button to the right status: 8 leads to ACTIVATE_STATUS_TOURIST and 9 to
     * ACTIVATE_STATUS_AUTO_TOURIST.
     */
    private final int ENTRANCE_FROM_LOGIN_TOURIST = 8;
    private final int ENTRANCE_FROM_AUTO_LOGIN_TOURIST = 9;
    /**
     * While this marker is current, onBackPressed refuses to leave the panel and shows a toast
     * instead.
     */
    private final int ENTRANCE_FROM_AUTHENTICATION = 10;
    /**
     * The captcha panel has one marker per source panel (tourist login, reset password, submit
     * step, first registration step). This lets its confirm button and onBackPressed know where
     * the captcha came from; e.g. ENTRANCE_FROM_CAPTCHA_FROM_RESET_PWD goes back through
     * showResetPwd.
     */
    private final int ENTRANCE_FROM_CAPTCHA_FROM_TOURIST = 101;
    private final int ENTRANCE_FROM_CAPTCHA_FROM_RESET_PWD = 103;
    private final int ENTRANCE_FROM_CAPTCHA_FROM_REG_SUBMIT = 104;
    private final int ENTRANCE_FROM_CAPTCHA_FROM_REG = 105;
    /**
     * onBackPressed ignores the back key while the point panel is shown; only btn_point_determine
     * moves on from it.
     */
    private final int ENTRANCE_FROM_POINT = 106;

    /**
     * 认证来源
     */
    private final int SHOW_AUTH = 1006;

    /**
     * Serves both as a panel marker and as the Message.what value 3 that login and auto-login
     * callbacks send when the account is not activated; mHandler answers it with showActivate.
     */
    private static final int ENTRANCE_FROM_ACTIVATE = 3;

    /**
     * Auth result of the latest password, tourist, refresh or third-party login. doActivateSubmit
     * reads its mAccessKey, so it must be set before the activation panel can submit.
     */
    private ObraTixAuth mBLAuth;
    /**
     * Filled only by onTouristLoginSuccessWithAuth. A back press on the coupon panel hands it to
     * finishing, and while it is null that call writes no result.
     */
    private JSONObject resultJson;
    private CollectApi collectApi;
    private View oneClickLayout;// 一键登陆
    private View loginMainLayout;
    private View loginLayout;
    private View activateLayout;// 激活
    private View pointLayout;// 登陆积分
    private View registerLayout;
    private View unameRegisterLayout;
    private View resetPwdLayout;
    private View authenticationLayout;
    private View register_submitLayout;// 提交注册
    private View register_get_captchaLayout;// 获取验证码
    private View captchaLayout;
    private View couponLayout;
    private View titleLayout;
    private View areaLayout;

    private Context mContext;
    private Animation anim_to_left;
    private Animation anim_from_right;
    private EditText editCaptcha;
    private ImageView imgCaptcha;
    private Button btnSubmit;
    private Button btnCaptcha;
    /**
     * Server id of the chosen dialling area, recomputed from tel_code_tv before each phone
     * request. It keeps its previous value when the area label is empty.
     */
    private String country_id = "";

    // 登录页面
    private EditText edit_username_login;
    private EditText edit_passwd_login;
    private ImageButton delBtn_login;
    private Button btnLogin;
    private Button btnReg;
    private TextView text_toursitLogin;
    private TextView text_forgetPwd;
    private TextView tel_code_tv;
    private TextView telCode;
    private PopupWindow mUserPopupWindow;
    private UserAutoViewAdapter mUserAutoViewAdapter;
    /**
     * Rebuilt from the saved name-to-password map each time the account dropdown opens.
     */
    private List<String> mUserList;
    private Map<String, String> mUserMap;
    private APScrollView scrollViewLogin;
    private SwitchImg switchImg_username_more;

    // 验证码界面
    private EditText edit_captcha;
    private Button btn_obtain_reg;
    private Button btn_point_determine;
    /**
     * Pid of the calling process, taken from the launch extras. finishing() writes the result
     * under this key and looks up the lock object with it, and it is also the id passed to the
     * welcome and tourist screens.
     */
    private int callingpid;
    private Bundle bundle;
    /**
     * Reads and writes the stored logged-in user record. onCreate, the tourist-bind branch and the
     * failure paths of userAutoLogin all go through it.
     */
    private UserModel model;
    private ImageButton delBtn_reg_username;
    private ImageButton delBtn_reg_captcha;
    private Button btnActivate;
    private EditText edit_activate;
    /**
     * Working copy of the stored user. For the login intent it is the saved record whose token and
     * uid doLoginSubmit sends to the server; userAutoLogin updates it in place before saving.
     */
    private UserParcelable mUser;
    private UserinfoCache mUserinfoCache;
    private TouristUserParceable mTouristUser;
    private TouristUserModel mTouristUserModel;
    /**
     * Panel the session started on: initLogin and showLogin set it to ENTRANCE_FROM_LOGIN, and
     * initTelReg sets it to ENTRANCE_FROM_REG. Success and back handlers use it to choose between
     * returning to login and ending the session.
     */
    private int entrance;
    /**
     * These fields are static, so the offline checker threads outlive this activity instance and
     * are shared with later ones. threadDismiss stops any of them before a new checker is stored.
     */
    private static Thread mTouristLoginCheckedThread;
    private static Thread mLoginCheckedThread;
    private static Thread mOneLoginCheckedThread;

    // 注册部分
    private EditText edit_username_reg;
    private EditText edit_passwd_reg;
    private EditText edit_nicename_reg;
    private CheckBoxAgreeLayout checkBoxAgreeLayout_register_submit;
    private APScrollView scrollViewReg;
    private UserinfoCacheModel mUserinfoCacheModel;

    private boolean agree = false;
    private TextView txt_tel_reg;
    private Button reg_btn_next;
    private UsernameListModel mUsernameListModel;
    /**
     * Countdown for the registration code button. It is started only after a code was sent, and
     * onDestroy cancels and drops it.
     */
    private CheckUtils.AbsCountDownTimer btn_obtain_reg_countDownTimer;
    private TextView registerCode;
    private TextView title;
    private ImageButton login_close;
    private ImageButton login_back;
    private String captcha;
    /**
     * Countdown for the reset-password code button. It is created on the first native showResetPwd
     * call, so it is null before that.
     */
    private CountDownTimer reset_pwd_obtain_countDownTimer;
    private EditText edit_username_reset_pwd;
    private EditText edit_password_reset_pwd;
    private EditText edit_captcha_reset_pwd;
    private ImageButton reset_pwd_usernameDel;
    private ImageButton reset_pwd_captchaDel;
    private Button reset_pwd_obtain;
    private Button determine_reset_pwd;
    private TextView text_other_reg;
    /**
     * Credentials of the current attempt, filled by checkFormLogin, doLoginSubmit, doRegTelSubmit,
     * initForm or the tourist-bind extras. onLoginSuccessWithAuth and the analytics calls read
     * them.
     */
    private String password;
    private String username;
    /**
     * Server-side switches read in onCreate. Name registration controls the other-registration
     * link, and tourist login controls the tourist link on the login panel.
     */
    private boolean isOpenNameReg = true;
    private boolean isOpenTouristLogin = true;
    /**
     * True when the caller asked to switch account. onCreate then clears the prefilled login
     * fields and signs out of third-party sessions.
     */
    private boolean isSwitchUser = false;
    private TextView text_login_switchUser;
    /**
     * Owns the Google, Facebook and Apple buttons and reports their outcome through the
     * PendIntentInterface built in onCreate. onActivityResult gives it the first chance at every
     * result.
     */
    private ThirdpartyLogin thirdpartyLoginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK singleton the static helpers used below are not available, so the
        // activity closes before inflating any layout.
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }

        setContentView(BSGameSDKR.layout.obratix_login_main);

        // Both switches are read before initLogin and the registration setup run, because those
        // use them to show or hide the tourist and other-registration links.
        isOpenTouristLogin = BSAuthApiConifg.sharedConfig().ToggleTouristRegister();
        isOpenNameReg = BSAuthApiConifg.sharedConfig().ToggleNameRegister();

        mContext = this;
        model = new UserModel(mContext);
        mUser = new UserParcelable();
        mTouristUserModel = new TouristUserModel(mContext);
        mUsernameListModel = new UsernameListModel(mContext);

        // All panels live in one inflated layout. They are fetched once here, and the show methods
        // only change their visibility and animations.
        loginMainLayout = findViewById(BSGameSDKR.id.obratix_login_main);
        loginLayout = findViewById(BSGameSDKR.id.obratix_loginLayout);
        registerLayout = (LinearLayout) findViewById(BSGameSDKR.id.obratix_registerLayout);
        activateLayout = (LinearLayout) findViewById(BSGameSDKR.id.obratix_activateLayout);
        oneClickLayout = (LinearLayout) findViewById(BSGameSDKR.id.obratix_oneClickLoginLayout);
        couponLayout = (LinearLayout) findViewById(BSGameSDKR.id.obratix_couponLayout);
        captchaLayout = (LinearLayout) findViewById(BSGameSDKR.id.obratix_captchaLayout);
        titleLayout = findViewById(BSGameSDKR.id.obratix_titleLayout);
        areaLayout = findViewById(BSGameSDKR.id.obratix_areaLayout);
        unameRegisterLayout = findViewById(BSGameSDKR.id.obratix_unameRegisterLayout);
        resetPwdLayout = findViewById(BSGameSDKR.id.obratix_resetPwdLayout);
        authenticationLayout = findViewById(BSGameSDKR.id.obratix_authenticationLayout);
        pointLayout = findViewById(BSGameSDKR.id.obratix_pointLayout);
        register_submitLayout = findViewById(BSGameSDKR.id.obratix_register_submitLayout);
        register_get_captchaLayout = findViewById(BSGameSDKR.id.obratix_register_get_captchaLayout);

        login_close = (ImageButton) findViewById(BSGameSDKR.id.obratix_title_close);
        login_back = (ImageButton) findViewById(BSGameSDKR.id.obratix_title_back);
        title = (TextView) findViewById(BSGameSDKR.id.obratix_title_content);
        login_close.setVisibility(View.VISIBLE);

        // The extras are required. CallingPid selects the result slot, and getInt returns 0 when
        // the key is missing.
        bundle = this.getIntent().getExtras();
        callingpid = bundle.getInt("CallingPid");
        LogUtils.d("callingpid:" + callingpid);

        mUserinfoCacheModel = new UserinfoCacheModel(mContext);
        mUserinfoCache = mUserinfoCacheModel.getUserinfoCache();

        // 从Tourist绑定账号跳转到Login/Register中
        if (bundle.getString("intent").equals("tourist_bind")) {
            // Coming from a tourist account binding: the passed credentials are saved as the
            // stored user first, so that initForm, which runs inside initLogin, reads them back
            // into the login fields.
            loginLayout.setVisibility(View.VISIBLE);
            try {
                username = bundle.getString("username");
                password = bundle.getString("password");
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
                username = "";
                password = "";
            }

            UserParcelable user = new UserParcelable();
            user.username = username;
            user.password = password;

            model.putUserinfo(user);
            initLogin();
        }

        // For a login launch, a stored user token wins over a tourist token, and the tourist path
        // also needs is_login. Either auto path hides the main panel behind a progress dialog; on
        // failure or missing activation the later callbacks bring a panel back.
        if (bundle.getString("intent").equals("login")) {
            mUser = new UserModel(mContext).getUserinfo();
            mTouristUser = new TouristUserModel(mContext).getTouristUserinfo();

            // 判断是否登录过
            LogUtils.e(mUser.toString());
            if (mUser != null && !TextUtils.isEmpty(mUser.access_token)) {
                DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);
                loginMainLayout.setVisibility(View.GONE);
                userAutoLogin();
            } else if (mTouristUser != null && !TextUtils.isEmpty(mTouristUser.access_token)
                    && !TextUtils.isEmpty(mTouristUser.uid + "") && mTouristUser.is_login) {
                DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);
                loginMainLayout.setVisibility(View.GONE);
                autoTouristUserinfo();
            } else {
                loginLayout.setVisibility(View.VISIBLE);
            }

            // initLogin runs on the auto paths too, because a failed or unactivated auto login
            // falls back to panels that use the login fields.
            initLogin();

            // Checked after initLogin because initForm has just filled both fields from storage,
            // and switching account must start from empty fields.
            isSwitchUser = bundle.getBoolean("isSwitchUser");
            if (isSwitchUser) {
                edit_username_login.setText("");
                edit_passwd_login.setText("");
            }
        } else if (bundle.getString("intent").equals("register")) {
            initTelReg();
        }

        // Global settings read by each CollectApi built in this class. They are static, so the
        // values of the latest launch apply to all later reports.
        CoreModel.appId = bundle.getString("appId");
        CoreModel.channel = bundle.getString("channel");
        CoreModel.serverId = bundle.getString("serverId");
        CoreModel.merchantId = bundle.getString("merchantId");
        CoreModel.key = bundle.getString("key");
        CoreModel.appKey = bundle.getString("appKey");

        // Drops any result left by an earlier session of the same caller, so the waiting side only
        // sees what finishing writes now.
        ObraTixHelper.resultMap.remove(callingpid);

        // register_submit
        edit_nicename_reg = (EditText) findViewById(BSGameSDKR.id.obratix_edit_nicename_reg);
        reg_btn_next = (Button) findViewById(BSGameSDKR.id.obratix_id_reg_btn_next);
        txt_tel_reg = (TextView) findViewById(BSGameSDKR.id.obratix_id_txt_tel_reg);
        // All four callbacks are empty, so nothing here waits on the outcome. showTelCode and the
        // phone requests read area data from AreaDefault.
        doGetCountryList();

        // register
        edit_passwd_reg = (EditText) findViewById(BSGameSDKR.id.obratix_edit_password_reg);
        edit_username_reg = (EditText) findViewById(BSGameSDKR.id.obratix_edit_username_reg);
        edit_captcha = (EditText) findViewById(BSGameSDKR.id.obratix_edit_captcha);
        btn_obtain_reg = (Button) findViewById(BSGameSDKR.id.obratix_id_register_obtain);
        // onTick uses integer division, so 59400 ms left shows 59. It also disables the button on
        // every tick, which overrides the re-enable in doGetPhoneCaptcha's onFinish until the
        // countdown ends and onFinish restores the label.
        btn_obtain_reg_countDownTimer = new CheckUtils.AbsCountDownTimer() {
            @Override
            public void onTick(long millisUntilFinished) {
                if (btn_obtain_reg != null) {
                    btn_obtain_reg.setText(millisUntilFinished / 1000 + "");
                    btn_obtain_reg.setClickable(false);
                }
            }

            @Override
            public void onFinish() {
                if (btn_obtain_reg != null) {
                    btn_obtain_reg.setClickable(true);
                    btn_obtain_reg.setText(BSGameSDKR.string.obratix_obtain);
                }
            }
        };
        // The obtain and next buttons send the same code request. This listener disables both
        // while the request runs, and doGetPhoneCaptcha's onFinish enables both again. The empty
        // captcha and reset_pwd arguments mark a plain registration code request.
        btn_obtain_reg.setOnClickListener(
                new Log_Reg_BtnObtain_OnClickListener(edit_username_reg, "", "", btn_obtain_reg_countDownTimer, btn_obtain_reg, reg_btn_next));
        // Next sends the same code request but disables only itself. On success doGetPhoneCaptcha
        // sees currLayout ENTRANCE_FROM_REG and moves to the submit step.
        reg_btn_next.setOnClickListener(new Log_Reg_BtnObtain_OnClickListener(edit_username_reg, "", "", btn_obtain_reg_countDownTimer, reg_btn_next));
        btnSubmit = (Button) findViewById(BSGameSDKR.id.obratix_Submit_reg);
        delBtn_reg_username = (ImageButton) findViewById(BSGameSDKR.id.obratix_register_usernameDel);
        delBtn_reg_captcha = (ImageButton) findViewById(BSGameSDKR.id.obratix_register_captchaDel);
        scrollViewReg = (APScrollView) findViewById(BSGameSDKR.id.obratix_register_ScrollView);
        checkBoxAgreeLayout_register_submit = (CheckBoxAgreeLayout) findViewById(BSGameSDKR.id.obratix_id_checkboxAgreeLayout_register_submit);
        edit_captcha.addTextChangedListener(new CheckUtils.Edit_TextWatcher(delBtn_reg_captcha));
        edit_captcha.setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(delBtn_reg_captcha));
        edit_captcha.setOnTouchListener(new CheckUtils.EditDel_OnTouchListener(edit_captcha, delBtn_reg_captcha));

        edit_username_reg.addTextChangedListener(new CheckUtils.Edit_TextWatcher(delBtn_reg_username));
        edit_username_reg.setOnTouchListener(new CheckUtils.EditDel_OnTouchListener(edit_username_reg, delBtn_reg_username));
        edit_username_reg.setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(delBtn_reg_username));
        // Leaving the password field hides the username and captcha clear buttons, which only
        // their own fields' focus listeners would hide. Entering it scrolls the form to y 200.
        edit_passwd_reg.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    delBtn_reg_username.setVisibility(View.GONE);
                    delBtn_reg_captcha.setVisibility(View.GONE);
                } else {
                    scrollViewReg.smoothScrollTo(0, 200);
                }

            }
        });
        // The agreement text opens the agreement; the checkbox state is read only when the form is
        // submitted.
        checkBoxAgreeLayout_register_submit.setButtonOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAgreement();
            }
        });

        delBtn_reg_username.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_username_reg.setText("");
            }
        });
        delBtn_reg_captcha.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_captcha.setText("");
            }
        });

        // The username gets the SDK's own transformation, while the password gets standard
        // masking.
        ObraTixTransformationMethod method = new ObraTixTransformationMethod();
        edit_username_reg.setTransformationMethod(method);
        edit_passwd_reg.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // checkFormReg checks phone, code and password plus the agreement checkbox. Only a passing
        // form reaches doRegTelSubmit, which reads the same fields again.
        btnSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CheckUtils.checkFormReg(mContext, edit_username_reg, edit_captcha, edit_passwd_reg, checkBoxAgreeLayout_register_submit.isChecked())) {
                    doRegTelSubmit();
                }
            }
        });

        // The link to the other registration path appears only when name registration is switched
        // on, and it routes to showRegister.
        text_other_reg = (TextView) findViewById(BSGameSDKR.id.obratix_id_other_reg);
        if (isOpenNameReg) {
            text_other_reg.setVisibility(View.VISIBLE);
            text_other_reg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showRegister();
                }
            });
        } else {
            text_other_reg.setVisibility(View.GONE);
        }
        // The title back arrow follows the same rules as the hardware back key.
        login_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Confirm on the point panel. A session that began on login refills the login fields with
        // the just-used credentials and returns there; any other start ends the session with the
        // registration success result.
        btn_point_determine = (Button) findViewById(BSGameSDKR.id.obratix_login_point_determine);
        btn_point_determine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entrance == ENTRANCE_FROM_LOGIN) {
                    edit_username_login.setText(username);
                    edit_passwd_login.setText(password);
                    showLogin();
                } else {
                    endFromRegister();
                }

            }
        });

        // The activate button gets no listener here; showActivate binds one for its source panel
        // each time it opens.
        btnActivate = (Button) findViewById(BSGameSDKR.id.obratix_button_activate);
        edit_activate = (EditText) findViewById(BSGameSDKR.id.obratix_edit_activate);

        text_login_switchUser = (TextView) findViewById(BSGameSDKR.id.obratix_textview_oneClickLogin_switchUser);
        // Leaves the one-click panel for the full login form.
        text_login_switchUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                oneClickLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                showLogin();
            }
        });
        // Third-party results arrive here. Success ends the session through
        // onLoginSuccessWithForeignAuth; failure is reported and that provider is signed out.
        thirdpartyLoginManager = new ThirdpartyLogin(this, new ThirdpartyLogin.PendIntentInterface() {

            // 第三方登录成功
            @Override
            public void doAfterLoginSuccess(Bundle bundle, int type) {
                // The provider result carries the SDK auth under the auth key, and a null value
                // makes onLoginSuccessWithForeignAuth do nothing.
                ObraTixAuth auth = (ObraTixAuth) bundle.getParcelable("auth");
                onLoginSuccessWithForeignAuth(auth, type);

            }

            // 第三方登录失败
            @Override
            public void doAfterLoginFail(Bundle bundle, int type) {
                // A missing error code reads as -1. An account in its cool-off period gets the
                // revoke dialog with the bundle's access key, or an empty string if it is absent;
                // any other error is shown as a toast.
                int iCode = bundle.getInt("e_code", -1);
                String message = bundle.getString("message");

                if (iCode == ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD) {
                    Message msg = Message.obtain();
                    msg.obj = bundle.getString("access_key", "");
                    // arg1 stays 0 here, so showRevokeDialog adds no return to login after confirm
                    // or cancel.
                    msg.what = SHOW_REVOKE_DIALOG;
                    mHandler.sendMessage(msg);
                } else {
                    ToastUtil.showCustomToast(mContext, message);
                }

                // The failure is reported as login result 1 with the provider type and error code.
                // The provider session is then signed out so the next tap starts over.
                collectApi = new CollectApi(mContext, CoreModel.serverId, CoreModel.merchantId, CoreModel.appId, "", CoreModel.type, CoreModel.app_ver, CoreModel.channel, CoreModel.platform);
                collectApi.login(1, username, type, iCode);
                thirdpartyLoginManager.signOut(type);

            }

            @Override
            public void doBeforeLogin() {
            }
        });

        // Buttons are bound by provider type: 1 for Google, 0 for Facebook, 2 for Apple. Apple is
        // bound even when hidden, so its config switch only controls visibility.
        final View google_buttonLogin = findViewById(BSGameSDKR.id.obratix_google_buttonLogin);
        thirdpartyLoginManager.bindLogin(1, google_buttonLogin);
        View facebook_buttonLogin = findViewById(BSGameSDKR.id.obratix_facebook_buttonLogin);
        thirdpartyLoginManager.bindLogin(0, facebook_buttonLogin);
        View apple_buttonLogin = findViewById(BSGameSDKR.id.obratix_apple_buttonLogin);
        if (BSAuthApiConifg.sharedConfig().enableAppleLogin()) {
            apple_buttonLogin.setVisibility(View.VISIBLE);
        } else {
            apple_buttonLogin.setVisibility(View.GONE);
        }
        thirdpartyLoginManager.bindLogin(2, apple_buttonLogin);

        // 切换用户或者退出的时候注销第三方登录
        if (isSwitchUser || (mUser.platform != 0 && TextUtils.isEmpty(mUser.uid))) {
            thirdpartyLoginManager.signOut(this);
        }
    }

    /**
     * 登录界面信息初始化
     */
    private void initLogin() {
        // Resets both markers so that a back press from the login panel ends the session with the
        // login-cancel result.
        entrance = ENTRANCE_FROM_LOGIN;
        currLayout = ENTRANCE_FROM_LOGIN;
        title.setText(BSGameSDKR.string.obratix_login);

        edit_username_login = (EditText) findViewById(BSGameSDKR.id.obratix_edit_username_login);
        edit_passwd_login = (EditText) findViewById(BSGameSDKR.id.obratix_edit_password_login);
        btnLogin = (Button) findViewById(BSGameSDKR.id.obratix_buttonLogin);
        btnReg = (Button) findViewById(BSGameSDKR.id.obratix_buttonReg);
        delBtn_login = (ImageButton) findViewById(BSGameSDKR.id.obratix_login_usernameDel);
        scrollViewLogin = (APScrollView) findViewById(BSGameSDKR.id.obratix_login_ScrollView);
        text_toursitLogin = (TextView) findViewById(BSGameSDKR.id.obratix_textview_login_toursitLogin);
        text_forgetPwd = (TextView) findViewById(BSGameSDKR.id.obratix_textview_login_forgetPwd);

        switchImg_username_more = (SwitchImg) findViewById(BSGameSDKR.id.obratix_id_more_user);
        // Only the SHOW state opens the saved-account dropdown; the dropdown's dismiss callback
        // turns the switch back to HIDE.
        switchImg_username_more.setOnStatusChangeListener(new SwitchImg.OnStatusChangeListener() {

            @Override
            public void OnStatusChange(View v, int status) {
                if (status == SwitchImg.SHOW) {
                    showUserPopupWindowOptimized();
                }
            }

        });

        // The clear button follows the username field. The password field's focus listener also
        // targets it, so it reacts when focus moves to the password.
        edit_username_login.addTextChangedListener(new CheckUtils.Edit_TextWatcher(delBtn_login));
        edit_username_login.setOnTouchListener(new CheckUtils.EditDel_OnTouchListener(edit_username_login, delBtn_login));
        edit_username_login.setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(delBtn_login));
        edit_passwd_login.setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(delBtn_login));

        // Close on the login panel ends the session with result -1, error code 6002 and the
        // login-cancel message. initTelReg installs a 6001 register-cancel handler instead.
        login_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", -1);
                    jsonObject.put("error_msg", getResources().getString(BSGameSDKR.string.obratix_user_login_cancel));
                    jsonObject.put("error_code", 6002);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishing(jsonObject);
            }
        });

        delBtn_login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_username_login.setText("");
            }
        });

        // Both fields start with the SDK transformation; initForm then replaces the password
        // field's transformation with standard masking.
        ObraTixTransformationMethod method = new ObraTixTransformationMethod();
        edit_username_login.setTransformationMethod(method);
        edit_passwd_login.setTransformationMethod(method);
        // checkFormLogin stores trimmed copies into username and password. doLoginSubmit then
        // reads the raw field text again.
        btnLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkFormLogin()) {
                    doLoginSubmit();
                }
            }
        });

        btnReg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showRegister();
            }
        });
        // The tourist link first goes through the agreement check; with the tourist switch off,
        // the link is hidden.
        if (isOpenTouristLogin) {
            text_toursitLogin.setVisibility(View.VISIBLE);
            text_toursitLogin.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    goAgreementOrNot();
                }
            });
        } else {
            text_toursitLogin.setVisibility(View.GONE);
        }
        text_forgetPwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showResetPwd();
            }
        });

        // Fills the fields from storage. It runs last so the transformations above are already in
        // place.
        initForm();
    }

    /**
     * Switch value 0 starts the tourist login at once. Value 1 requires the license to be accepted
     * first, using request code 2211, whose result onActivityResult handles. Any other value does
     * nothing.
     */
    private void goAgreementOrNot() {
        int switchOfAgreement = Utils.getSwitchOfAgreement(this);
        if (switchOfAgreement == 0) {
            // 协议开关是关的，直接登录
            doTouristSubmit("");
        } else if (switchOfAgreement == 1) {
            // 协议开关是开的，判断用户是否同意过协议
            checkTouristToAgreeLicense(2211);
        }
    }

    /**
     * 游客登录时，检测是否同意了协议
     *
     * @param requestCode 协议界面的请求码
     */
    public void checkTouristToAgreeLicense(int requestCode) {
        // If the license was already accepted, the tourist login starts now. Otherwise the license
        // screen opens, and for code 2211 onActivityResult continues on result 1202 or shows a
        // toast on 1203.
        if (Utils.checkAgreeLicense(this, requestCode)) { // 以同意过了，执行游客登录
            doTouristSubmit("");
        } else { // 去同意协议
            Utils.skip2LicenseActivity(this, requestCode);
        }
    }

    /**
     * 初始化手机注册入口界面
     */
    private void initTelReg() {
        // Same area-code wiring as showRegister but without animation, because this is the
        // session's first panel.
        registerLayout.setVisibility(View.VISIBLE);
        areaLayout.setVisibility(View.GONE);
        register_get_captchaLayout.setVisibility(View.VISIBLE);
        registerCode = (TextView) findViewById(BSGameSDKR.id.obratix_register_code);
        // tel_code_tv is the label the phone requests parse the area code from; every panel with
        // an area picker points it at its own label.
        tel_code_tv = registerCode;
        LinearLayout panel = (LinearLayout) findViewById(BSGameSDKR.id.obratix_register_tel_code_layout);
        panel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTelCode(registerCode, BSGameSDKR.id.obratix_register_usernameLayout);
            }
        });

        title.setText(BSGameSDKR.string.obratix_tel_register);
        // Back is hidden because registration is the entry panel, so leaving it means closing.
        login_back.setVisibility(View.GONE);
        login_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", -1);
                    jsonObject.put("error_msg", getResources().getString(BSGameSDKR.string.obratix_user_register_cancel));
                    jsonObject.put("error_code", 6001);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishing(jsonObject);
            }
        });

        // With both markers at ENTRANCE_FROM_REG, onBackPressed finishes with the register-cancel
        // result instead of going to login.
        currLayout = ENTRANCE_FROM_REG;
        entrance = ENTRANCE_FROM_REG;
    }

    /**
     * 忘记密码
     */
    protected void showResetPwd() {
        // The preference chooses between the reset panel inside this layout and the separate
        // ResetPasswordActivity.
        ResetPwSwitchPreference preference = new ResetPwSwitchPreference(this);
        boolean aSwitch = preference.isNative();
        if (aSwitch) {// 展示原生界面
            LinearLayout panel = (LinearLayout) findViewById(BSGameSDKR.id.obratix_reset_layout);
            telCode = (TextView) findViewById(BSGameSDKR.id.obratix_reset_code);
            panel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showTelCode(telCode, BSGameSDKR.id.obratix_ret_root_layout);
                }
            });
            // Points the shared area label at this panel's label before any code request is made.
            tel_code_tv = telCode;
            resetPwdLayout.setVisibility(View.VISIBLE);
            // Only entry from the login panel, or a return from the captcha panel, animates and
            // moves currLayout to ENTRANCE_FORM_RESET_PWD. From other panels the reset panel is
            // just made visible.
            if (currLayout == ENTRANCE_FROM_LOGIN) {
                anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
                anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
                resetPwdLayout.setAnimation(anim_from_right);
                loginLayout.setAnimation(anim_to_left);
                anim_to_left.start();
                anim_from_right.start();
                title.setText(BSGameSDKR.string.obratix_login_forgetPwd);
                login_close.setVisibility(View.GONE);
                login_back.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                currLayout = ENTRANCE_FORM_RESET_PWD;
            } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_RESET_PWD) {
                anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_left);
                anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_right);
                resetPwdLayout.setAnimation(anim_to_left);
                captchaLayout.setAnimation(anim_from_right);
                anim_to_left.start();
                anim_from_right.start();
                title.setText(BSGameSDKR.string.obratix_login_forgetPwd);
                login_close.setVisibility(View.GONE);
                login_back.setVisibility(View.VISIBLE);
                captchaLayout.setVisibility(View.GONE);
                currLayout = ENTRANCE_FORM_RESET_PWD;
            }

            // Views and listeners are wired only on the first visit; the null check on the
            // username field guards the whole block.
            if (edit_username_reset_pwd == null) {
                edit_username_reset_pwd = (EditText) findViewById(BSGameSDKR.id.obratix_edit_username_reset_pwd);
                edit_captcha_reset_pwd = (EditText) findViewById(BSGameSDKR.id.obratix_edit_captcha_reset_pwd);
                edit_password_reset_pwd = (EditText) findViewById(BSGameSDKR.id.obratix_edit_password_reset_pwd);
                reset_pwd_usernameDel = (ImageButton) findViewById(BSGameSDKR.id.obratix_reset_pwd_usernameDel);
                reset_pwd_captchaDel = (ImageButton) findViewById(BSGameSDKR.id.obratix_reset_pwd_captchaDel);
                reset_pwd_obtain = (Button) findViewById(BSGameSDKR.id.obratix_id_reset_pwd_obtain);
                determine_reset_pwd = (Button) findViewById(BSGameSDKR.id.obratix_determine_reset_pwd);

                edit_username_reset_pwd.addTextChangedListener(new CheckUtils.Edit_TextWatcher(reset_pwd_usernameDel));
                edit_username_reset_pwd.setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(reset_pwd_usernameDel));
                edit_username_reset_pwd.setOnTouchListener(
                        new CheckUtils.EditDel_OnTouchListener(edit_username_reset_pwd, reset_pwd_usernameDel));
                edit_captcha_reset_pwd.addTextChangedListener(new CheckUtils.Edit_TextWatcher(reset_pwd_captchaDel));
                edit_captcha_reset_pwd.setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(reset_pwd_captchaDel));
                edit_captcha_reset_pwd.setOnTouchListener(new CheckUtils.EditDel_OnTouchListener(edit_captcha_reset_pwd, reset_pwd_captchaDel));

                edit_password_reset_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            reset_pwd_usernameDel.setVisibility(View.GONE);
                            reset_pwd_captchaDel.setVisibility(View.GONE);
                        }
                    }
                });

                reset_pwd_usernameDel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        edit_username_reset_pwd.setText("");
                    }
                });
                reset_pwd_captchaDel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        edit_captcha_reset_pwd.setText("");
                    }
                });
                // Created together with the views, so this timer exists only after the first
                // native visit. doGetPhoneCaptcha starts it when the field it was given is the
                // reset username field.
                reset_pwd_obtain_countDownTimer = new CheckUtils.EditCountDownTimer(reset_pwd_obtain);

                // The 1 marks a reset-password code request; the captcha stays empty until an
                // image captcha is answered.
                reset_pwd_obtain.setOnClickListener(new Log_Reg_BtnObtain_OnClickListener(edit_username_reset_pwd, "",
                        "1", reset_pwd_obtain_countDownTimer));
                determine_reset_pwd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The agreement flag is passed as true because the reset form has no
                        // agreement box.
                        if (CheckUtils.checkFormReg(mContext, edit_username_reset_pwd, edit_captcha_reset_pwd, edit_password_reset_pwd, true)) {
                            doResetPwd();
                        }
                    }
                });

            }
            // Code and new password are cleared on every visit, while the phone number is kept.
            edit_captcha_reset_pwd.setText("");
            edit_password_reset_pwd.setText("");
        } else {
            Intent fastRegisterIntent = new Intent(this, ResetPasswordActivity.class);
            startActivity(fastRegisterIntent);
        }
    }

    /**
     * 选择电话区号
     *
     * @param txt_area 显示所选区号的控件
     * @param resid    弹出框所依附的布局id
     */
    private void showTelCode(final TextView txt_area, int resid) {
        // Builds the picker list from AreaDefault.mCountries as plus-prefixed ids, e.g. country id
        // 86 gives +86. The chosen text goes straight into txt_area, and the request methods strip
        // the plus and map the number back with AreaDefault.getId.
        PopLayoutHelper helper = new PopLayoutHelper(this);
        List<String> data = new ArrayList<>();
        for (Country item : AreaDefault.mCountries) {
            data.add("+" + item.getCountry_id());
        }
        helper.setData(new TouristActivity.SimpleAdapter(data, this), new PopLayoutHelper.SelectCallBack() {
            @Override
            public void onCallBack(Object obj, int position) {
                txt_area.setText((String) obj);
            }
        });
        // The anchor view gets the popup background drawable before the popup opens.
        View view = findViewById(resid);
        view.setBackgroundResource(BSGameSDKR.drawable.obratix_pop_tel_code_root_layout_layerlist);
        helper.showPopLayout(view, null);
    }

    /**
     * Image captcha step, opened when a request failed with code -105. What the confirm button
     * sends depends on the panel the captcha was opened from.
     */
    protected void showCaptcha() {

        // Views are looked up on the first call only. NoDoubleClick keeps repeated taps on the
        // image from starting several reloads.
        if (editCaptcha == null) {
            editCaptcha = (EditText) findViewById(BSGameSDKR.id.obratix_captcha_edit);
            imgCaptcha = (ImageView) findViewById(BSGameSDKR.id.obratix_captcha_img);
            btnCaptcha = (Button) findViewById(BSGameSDKR.id.obratix_captcha_login);
            imgCaptcha.setOnClickListener(new CheckUtils.NoDoubleClick() {
                @Override
                public void click(View v) {
                    doGetCaptcha(imgCaptcha);
                }
            });
        }

        // A previous answer is cleared on every call.
        editCaptcha.setText("");
        // When the captcha panel is already shown, e.g. after a wrong answer, only a new image is
        // fetched and the markers stay as they are.
        if (captchaLayout.getVisibility() == View.VISIBLE) {
            doGetCaptcha(imgCaptcha);
        } else {
            // A white placeholder covers the old image until performClick below loads a new one
            // through the image's own listener.
            imgCaptcha.setImageDrawable(new ColorDrawable(Color.WHITE));
            captchaLayout.setVisibility(View.VISIBLE);
            imgCaptcha.performClick();
            btnCaptcha.setText(BSGameSDKR.string.obratix_sure);

            // From reset password, confirm sends the answer with the reset username and flag 1. A
            // success then returns to the reset form through SHOW_RESET_PWD.
            if (currLayout == ENTRANCE_FORM_RESET_PWD) {
                anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
                anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
                resetPwdLayout.setAnimation(anim_to_left);
                captchaLayout.setAnimation(anim_from_right);
                currLayout = ENTRANCE_FROM_CAPTCHA_FROM_RESET_PWD;

                btnCaptcha.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String captcha = editCaptcha.getText().toString();
                        if (TextUtils.isEmpty(captcha)) {
                            ToastUtil.showCustomToast(mContext, BSGameSDKR.string.obratix_please_input_verification_code);
                        } else {
                            // The answer is uppercased with the default locale before sending.
                            captcha = captcha.toUpperCase(Locale.getDefault());
                            LogUtils.d("captcha", captcha);
                            doGetPhoneCaptcha(edit_username_reset_pwd, captcha, "1");
                        }
                    }
                });
            } else if (currLayout == ENTRANCE_FROM_REG_SUBMIT) {
                anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
                anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
                registerLayout.setAnimation(anim_to_left);
                captchaLayout.setAnimation(anim_from_right);
                currLayout = ENTRANCE_FROM_CAPTCHA_FROM_REG_SUBMIT;
            } else if (currLayout == ENTRANCE_FROM_REG) {
                anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
                anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
                registerLayout.setAnimation(anim_to_left);
                captchaLayout.setAnimation(anim_from_right);
                currLayout = ENTRANCE_FROM_CAPTCHA_FROM_REG;
                btnCaptcha.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String captcha = editCaptcha.getText().toString();
                        if (TextUtils.isEmpty(captcha)) {
                            ToastUtil.showCustomToast(mContext, BSGameSDKR.string.obratix_please_input_verification_code);
                        } else {
                            captcha = captcha.toUpperCase(Locale.getDefault());
                            LogUtils.d("captcha", captcha);
                            doGetPhoneCaptcha(edit_username_reg, captcha, "");
                        }
                    }
                });
            } else if (currLayout == ENTRANCE_FROM_LOGIN) {
                anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
                anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
                loginLayout.setAnimation(anim_to_left);
                captchaLayout.setAnimation(anim_from_right);
                currLayout = ENTRANCE_FROM_CAPTCHA_FROM_TOURIST;
                btnCaptcha.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String captcha = editCaptcha.getText().toString();
                        if (TextUtils.isEmpty(captcha)) {
                            ToastUtil.showCustomToast(mContext, BSGameSDKR.string.obratix_please_input_verification_code);
                        } else {
                            captcha = captcha.toUpperCase(Locale.getDefault());
                            LogUtils.d("captcha", captcha);
                            doTouristSubmit(captcha);
                        }
                    }
                });
            }
            // Shared tail: starts both slides and hides every panel the captcha can replace.
            anim_to_left.start();
            anim_from_right.start();
            title.setText(BSGameSDKR.string.obratix_verification);
            loginLayout.setVisibility(View.GONE);
            areaLayout.setVisibility(View.GONE);
            resetPwdLayout.setVisibility(View.GONE);
            unameRegisterLayout.setVisibility(View.GONE);
            registerLayout.setVisibility(View.GONE);
            login_close.setVisibility(View.GONE);
            login_back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 进入登录页面
     */
    private void showLogin() {
        // Central return point used by back presses, failed auto logins and several success paths.
        // It hides every other panel and resets both markers to login.
        loginMainLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.VISIBLE);
        // Reverse slides: login comes in from the left while the panel named by currLayout leaves
        // to the right. When currLayout matches none of the listed panels, the loaded animations
        // still start but are attached to no view.
        anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_left);
        anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_right);
        if (currLayout == ENTRANCE_FROM_REG) {
            loginLayout.setAnimation(anim_to_left);
            registerLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FROM_ACTIVATE) {
            loginLayout.setAnimation(anim_to_left);
            activateLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FORM_RESET_PWD) {
            loginLayout.setAnimation(anim_to_left);
            resetPwdLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FROM_AUTHENTICATION) {
            authenticationLayout.setAnimation(anim_from_right);
            loginLayout.setAnimation(anim_to_left);
        } else if (currLayout == ENTRANCE_FROM_POINT) {
            pointLayout.setAnimation(anim_from_right);
            loginLayout.setAnimation(anim_to_left);
        } else if (currLayout == ENTRANCE_FROM_REG_UNAME) {
            unameRegisterLayout.setAnimation(anim_from_right);
            loginLayout.setAnimation(anim_to_left);
        }
        anim_to_left.start();
        anim_from_right.start();
        title.setText(BSGameSDKR.string.obratix_login);
        registerLayout.setVisibility(View.GONE);
        activateLayout.setVisibility(View.GONE);
        oneClickLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        pointLayout.setVisibility(View.GONE);
        areaLayout.setVisibility(View.GONE);
        unameRegisterLayout.setVisibility(View.GONE);
        resetPwdLayout.setVisibility(View.GONE);
        authenticationLayout.setVisibility(View.GONE);
        login_close.setVisibility(View.VISIBLE);
        login_back.setVisibility(View.GONE);
        entrance = ENTRANCE_FROM_LOGIN;
        currLayout = ENTRANCE_FROM_LOGIN;
    }

    /**
     * 进入注册界面
     */
    private void showRegister() {
        // Phone registration panel. It is reached from login, from the name registration panel, or
        // back from the captcha and submit steps, and each source picks its own slide direction.
        registerLayout.setVisibility(View.VISIBLE);
        areaLayout.setVisibility(View.GONE);
        register_get_captchaLayout.setVisibility(View.VISIBLE);
        registerCode = (TextView) findViewById(BSGameSDKR.id.obratix_register_code);
        tel_code_tv = registerCode;
        LinearLayout panel = (LinearLayout) findViewById(BSGameSDKR.id.obratix_register_tel_code_layout);
        panel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTelCode(registerCode, BSGameSDKR.id.obratix_register_usernameLayout);
            }
        });

        if (currLayout == ENTRANCE_FROM_REG_UNAME) {
            anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
            anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
            unameRegisterLayout.setAnimation(anim_to_left);
            registerLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FROM_LOGIN) {
            anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
            anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
            loginLayout.setAnimation(anim_to_left);
            registerLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_REG) {
            anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_left);
            anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_right);
            registerLayout.setAnimation(anim_to_left);
            captchaLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FROM_REG_SUBMIT) {
            anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_left);
            anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_right);
            register_get_captchaLayout.setAnimation(anim_to_left);
            register_submitLayout.setAnimation(anim_from_right);
        }
        anim_to_left.start();
        anim_from_right.start();
        title.setText(BSGameSDKR.string.obratix_tel_register);
        loginLayout.setVisibility(View.GONE);
        unameRegisterLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        register_submitLayout.setVisibility(View.GONE);
        login_close.setVisibility(View.GONE);
        login_back.setVisibility(View.VISIBLE);
        // From here, a back press returns to login, or ends the session when registration was the
        // entry.
        currLayout = ENTRANCE_FROM_REG;

        // With registration as the entry the back arrow is hidden again, matching initTelReg.
        if (entrance == ENTRANCE_FROM_REG) {
            login_back.setVisibility(View.GONE);
        }
    }

    /**
     * 进入手机注册的提交界面
     */
    private void showSubmitRegister() {
        // Second registration step. It shows the phone number entered before and clears code,
        // nickname and password so that a return visit starts empty.
        registerLayout.setVisibility(View.VISIBLE);
        register_submitLayout.setVisibility(View.VISIBLE);
        txt_tel_reg.setText(edit_username_reg.getText().toString());
        // Reached from the first step after a code was sent, or back from a captcha opened on this
        // step.
        if (currLayout == ENTRANCE_FROM_REG) {
            anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_left);
            anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_right);
            register_get_captchaLayout.setAnimation(anim_to_left);
            register_submitLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_REG_SUBMIT) {
            anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_left);
            anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_right);
            captchaLayout.setAnimation(anim_to_left);
            registerLayout.setAnimation(anim_from_right);
        }
        anim_to_left.start();
        anim_from_right.start();
        title.setText(BSGameSDKR.string.obratix_tel_register);
        loginLayout.setVisibility(View.GONE);
        unameRegisterLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        register_get_captchaLayout.setVisibility(View.GONE);
        login_close.setVisibility(View.GONE);
        login_back.setVisibility(View.VISIBLE);
        currLayout = ENTRANCE_FROM_REG_SUBMIT;
        edit_captcha.setText("");
        edit_nicename_reg.setText("");
        edit_passwd_reg.setText("");
    }

    /**
     * Activation code panel, opened through message 3 when a login result has mActivate false. The
     * value of currLayout at that moment decides what a successful activation continues with:
     * account login, tourist login or tourist auto login.
     */
    private void showActivate() {
        // Auto-login paths hid the main layout behind the progress dialog, so it has to come back
        // first.
        if (loginMainLayout.getVisibility() == View.GONE) {
            loginMainLayout.setVisibility(View.VISIBLE);
        }
        activateLayout.setVisibility(View.VISIBLE);
        anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
        anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
        if (currLayout == ENTRANCE_FROM_LOGIN) {
            loginLayout.setAnimation(anim_to_left);
            btnActivate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkFormActivate()) {
                        doActivateSubmit(ACTIVATE_STATUS_LOGIN);
                    }
                }
            });

        } else if (currLayout == ENTRANCE_FROM_LOGIN_TOURIST) {
            loginLayout.setAnimation(anim_to_left);
            // 激活游客
            btnActivate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkFormActivate()) {
                        doActivateSubmit(ACTIVATE_STATUS_TOURIST);
                    }
                }
            });

        } else if (currLayout == ENTRANCE_FROM_AUTO_LOGIN_TOURIST) {
            loginLayout.setAnimation(anim_to_left);
            // 激活游客
            btnActivate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkFormActivate()) {
                        doActivateSubmit(ACTIVATE_STATUS_AUTO_TOURIST);
                    }
                }
            });

        } else {
            oneClickLayout.setAnimation(anim_to_left);
            btnActivate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkFormActivate()) {
                        doActivateSubmit(ACTIVATE_STATUS_LOGIN);
                    }
                }
            });
        }
        activateLayout.setAnimation(anim_from_right);
        anim_to_left.start();
        anim_from_right.start();
        title.setText(BSGameSDKR.string.obratix_active);
        loginLayout.setVisibility(View.GONE);
        oneClickLayout.setVisibility(View.GONE);
        areaLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        login_close.setVisibility(View.GONE);
        login_back.setVisibility(View.VISIBLE);
        // Set last, after the branches above have read the previous value.
        currLayout = ENTRANCE_FROM_ACTIVATE;
    }

    /**
     * Forces the soft keyboard open; called right after a field gets focus so the user can correct
     * it.
     */
    private void showInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_username_login, InputMethodManager.SHOW_FORCED);
    }

    private void usernameOnFocusLogin() {
        edit_passwd_login.clearFocus();
        edit_username_login.requestFocus();
        showInput();
    }

    private void passwordOnFocusLogin() {
        edit_username_login.clearFocus();
        edit_passwd_login.requestFocus();
        showInput();
    }

    /**
     * 检测登录表单是否填写完整
     */
    private boolean checkFormLogin() {

        // Newlines are removed and the ends trimmed; e.g. " bob" followed by a newline becomes
        // "bob". The checks stop at the first failure, which shows a toast, focuses the field and
        // returns false.
        username = edit_username_login.getText().toString().replace("\n", "").trim();
        password = edit_passwd_login.getText().toString().replace("\n", "").trim();

        if (username.length() == 0) {
            ToastUtil.showCustomToast(mContext, BSGameSDKR.string.obratix_please_input_username);
            usernameOnFocusLogin();
            return false;
        } else if (password.length() == 0) {
            ToastUtil.showCustomToast(mContext, BSGameSDKR.string.obratix_please_input_password);
            passwordOnFocusLogin();
            return false;
        } else if (!ObraTixLoader.utils.checkPassword(password)) {
            ToastUtil.showCustomToast(mContext, BSGameSDKR.string.obratix_password_format_error_please_input_again);
            passwordOnFocusLogin();
            return false;
        } else {
            return true;
        }

    }

    /**
     * 检测激活表单是否填写完整
     */
    private boolean checkFormActivate() {
        // Only emptiness is checked here.
        if (edit_activate.getText().toString().length() == 0) {
            ToastUtil.showCustomToast(mContext, BSGameSDKR.string.obratix_password_input_active_code);
            edit_activate.requestFocus();
            showInput();
            return false;
        }

        return true;
    }

    protected void doResetPwd() {
        // All three inputs are trimmed before sending.
        final String resetUsername = edit_username_reset_pwd.getText().toString().trim();
        final String newPassword = edit_password_reset_pwd.getText().toString().trim();
        final String captchaCode = edit_captcha_reset_pwd.getText().toString().trim();
        // Area id from the shared label: e.g. +86 becomes 86 and then AreaDefault.getId(86). An
        // empty label keeps the last country_id, and with no label at all AreaDefault.index is
        // used. doGetPhoneCaptcha and doRegTelSubmit repeat this block.
        if (tel_code_tv != null) {
            String s = tel_code_tv.getText().toString().replace("+", "");
            if (!TextUtils.isEmpty(s)) {
                country_id = String.valueOf(AreaDefault.getId(Integer.parseInt(s)));
            }
        } else {
            country_id = String.valueOf(AreaDefault.getId(AreaDefault.index));
        }

        ObraTixLoader.apiHelper.doResetPwd(resetUsername, country_id, captchaCode, newPassword, new SimpleTaskCallBackListener(mContext) {
            @Override
            public void onSuccess(Bundle bundle) {
                // Only a true result returns to login with a success toast; onFailed is not
                // overridden in this call.
                Boolean request = bundle.getBoolean("result");
                if (request) {
                    showLogin();
                    ToastUtil.showCustomToast(mContext, BSGameSDKR.string.obratix_modify_success);
                }
            }
        });
    }

    /**
     * 电话注册区域接口
     */
    private void doGetCountryList() {
        // The four empty overrides replace the base listener's methods without calling super, so
        // none of the base class's handlers run for this request.
        ObraTixLoader.apiHelper.doGetCountryList(new SimpleTaskCallBackListener(mContext) {
            @Override
            public void onSuccess(Bundle bundle) {

            }

            @Override
            public void onFailed(Bundle bundle) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Click handler for the send-code buttons. It validates the phone field, sends the request and
     * disables every button it was given; doGetPhoneCaptcha's onFinish makes the registration
     * buttons clickable again.
     */
    class Log_Reg_BtnObtain_OnClickListener implements View.OnClickListener {
        private TextView edit;
        private String captcha;
        private String reset_pwd;
        private android.os.CountDownTimer mCountDownTimer;
        private Button[] btnArray;

        /**
         * The buttons argument is varargs. The reset listener passes none, so its click disables
         * nothing.
         */
        public Log_Reg_BtnObtain_OnClickListener(TextView edit, String captcha, String reset_pwd, android.os.CountDownTimer countDownTimer,
                                                 Button... btns) {
            this.edit = edit;
            this.captcha = captcha;
            this.reset_pwd = reset_pwd;
            this.mCountDownTimer = countDownTimer;
            this.btnArray = btns;
        }

        @Override
        public void onClick(View v) {
            // An invalid number sends no request.
            if (CheckUtils.checkFormTel(mContext, edit)) {
                doGetPhoneCaptcha(edit, captcha, reset_pwd);
                for (Button btn : btnArray) {
                    btn.setClickable(false);
                }
            }
        }

    }

    /**
     * 获取短信验证码
     *
     * @param edit      手机号输入框
     * @param captcha   图形验证码
     * @param reset_pwd 1 是忘记密码获取手机验证码 0或空是注册时获取验证码
     */
    protected void doGetPhoneCaptcha(final TextView edit, String captcha, final String reset_pwd) {

        // The phone text is trimmed, and the area id is resolved as in doResetPwd.
        String tel = edit.getText().toString().trim();
        // 区号id
        if (tel_code_tv != null) {
            String s = tel_code_tv.getText().toString().replace("+", "");
            if (!TextUtils.isEmpty(s)) {
                country_id = String.valueOf(AreaDefault.getId(Integer.parseInt(s)));
            }
        } else {
            country_id = String.valueOf(AreaDefault.getId(AreaDefault.index));
        }

        ObraTixLoader.apiHelper.doGetPhoneCaptcha(tel, captcha, country_id, reset_pwd, new SimpleTaskCallBackListener(mContext) {
            @Override
            public void onSuccess(Bundle bundle) {
                ToastUtil.showCustomToast(mContext, BSGameSDKR.string.obratix_already_send_verification_code);
                // What happens after sending depends on the panel. From the reset captcha it goes
                // back to the reset form; from any registration panel it goes on to the submit
                // step. Both moves go through mHandler.
                if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_RESET_PWD) {
                    Message msg = new Message();
                    msg.what = SHOW_RESET_PWD;
                    mHandler.sendMessage(msg);
                }
                if (currLayout == ENTRANCE_FROM_REG || currLayout == ENTRANCE_FROM_CAPTCHA_FROM_REG_SUBMIT
                        || currLayout == ENTRANCE_FROM_CAPTCHA_FROM_REG) {
                    Message msg = new Message();
                    msg.what = SHOW_REG_SUBMIT;
                    mHandler.sendMessage(msg);
                }
                // The countdown is chosen by which field was passed in, compared by reference;
                // e.g. the reset username field starts the reset timer.
                if (edit == edit_username_reset_pwd) {
                    reset_pwd_obtain_countDownTimer.start();
                } else if (edit == edit_username_reg) {
                    btn_obtain_reg_countDownTimer.start();
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                int iCode = bundle.getInt("e_code");
                String message = bundle.getString("message");
                // Error -105 opens the image captcha panel for the current panel; any other error
                // is shown as a toast.
                if (iCode == -105) {
                    Message msg = new Message();
                    msg.what = SHOW_CAPTCHA;
                    mHandler.sendMessage(msg);
                } else {
                    ToastUtil.showCustomToast(mContext, message);
                }
            }

            // Runs after success and failure alike and, on the main thread, re-enables both
            // registration buttons, also after a reset request.
            @Override
            public void onFinish() {
                super.onFinish();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_obtain_reg.setClickable(true);
                        reg_btn_next.setClickable(true);
                    }
                });

            }
        });
    }

    /**
     * 提交手机注册
     */
    private void doRegTelSubmit() {

        // The phone number doubles as the username, and the area id is resolved as in doResetPwd.
        String tel = edit_username_reg.getText().toString();
        String nickname = edit_nicename_reg.getText().toString();
        String captcha = edit_captcha.getText().toString();

        if (tel_code_tv != null) {
            String s = tel_code_tv.getText().toString().replace("+", "");
            if (!TextUtils.isEmpty(s)) {
                country_id = String.valueOf(AreaDefault.getId(Integer.parseInt(s)));
            }
        } else {
            country_id = String.valueOf(AreaDefault.getId(AreaDefault.index));
        }

        username = edit_username_reg.getText().toString();
        password = edit_passwd_reg.getText().toString();
        // mUser takes the new credentials before the request is sent.
        mUser.username = username;
        mUser.password = password;

        ObraTixLoader.apiHelper.doRegTel(tel, country_id, nickname, captcha, password, new SimpleTaskCallBackListener(mContext) {
            @Override
            public void onSuccess(Bundle bundle) {
                // The new uid comes back under the request key. The stored record is replaced by
                // one holding only uid and username.
                String uid = bundle.getString("request");
                UserParcelable user = new UserParcelable();
                user.uid = uid;
                user.username = username;
                model.putUserinfo(user);
                collectApi = new CollectApi(mContext, CoreModel.serverId, CoreModel.merchantId, CoreModel.appId, uid,
                        CoreModel.type, CoreModel.app_ver, CoreModel.channel, CoreModel.platform);
                collectApi.reg(0, username, 0);
                // A session that began on login gets the new credentials prefilled and returns to
                // login; otherwise it ends with the registration success result.
                if (entrance == ENTRANCE_FROM_LOGIN) {
                    edit_username_login.setText(username);
                    edit_passwd_login.setText(password);
                    showLogin();
                } else {
                    endFromRegister();
                }

            }

            @Override
            public void onFailed(Bundle bundle) {
                // super.onFailed runs first, then the failure is reported with its error code.
                super.onFailed(bundle);
                int iCode = bundle.getInt("e_code");
                collectApi = new CollectApi(mContext, CoreModel.serverId, CoreModel.merchantId, CoreModel.appId, "",
                        CoreModel.type, CoreModel.app_ver, CoreModel.channel, CoreModel.platform);
                collectApi.reg(1, username, iCode);
            }
        });
    }

    /**
     * 注册完成后返回成功结果并结束界面
     */
    private void endFromRegister() {
        // The result value is the string 1, as in the other success results, and no account data
        // is included.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finishing(jsonObject);
    }

    /**
     * 提交登录
     */
    private void doLoginSubmit() {

        // Reads the raw field text. The uid and token of the stored user are sent along with the
        // credentials.
        username = edit_username_login.getText().toString();
        password = edit_passwd_login.getText().toString();

        final String access_token = mUser.access_token;
        final String uid = mUser.uid + "";
        mUser.username = username;
        mUser.password = password;

        ObraTixLoader.apiHelper.doLogin(username, password, uid, access_token, new SimpleTaskCallBackListener(mContext) {
            @Override
            public void onSuccess(Bundle bundle) {
                ObraTixAuth auth = (ObraTixAuth) bundle.getParcelable("auth");
                mBLAuth = auth;
                // A missing auth ends the callback with nothing shown.
                if (mBLAuth == null) {
                    return;
                }
                // An unactivated account is kept in mBLAuth, and message 3 opens the activation
                // panel. currLayout is still login at this point, so activation continues as
                // ACTIVATE_STATUS_LOGIN.
                if (!mBLAuth.mActivate) {
                    mBLAuth = auth;
                    Message msg = new Message();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                    return;
                }
                // onLoginSuccessWithAuth calls finish(), but this callback still goes on to save
                // the username cache.
                onLoginSuccessWithAuth(auth, true);

                ObraTixLoader.userDAO.saveUserCacheWithUname(mUser, auth);

            }

            @Override
            public void onFailed(Bundle bundle) {
                int iCode = bundle.getInt("e_code", -1);
                String message = bundle.getString("message");
                // Cool-off handling is the same as for a third-party failure; the failure is then
                // reported with platform 0.
                if (iCode == ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD) {
                    Message msg = Message.obtain();
                    msg.obj = bundle.getString("access_key", "");
                    msg.what = SHOW_REVOKE_DIALOG;
                    mHandler.sendMessage(msg);
                } else {
                    ToastUtil.showCustomToast(mContext, message);
                }
                collectApi = new CollectApi(mContext, CoreModel.serverId, CoreModel.merchantId, CoreModel.appId, "",
                        CoreModel.type, CoreModel.app_ver, CoreModel.channel, CoreModel.platform);
                collectApi.login(1, username, 0, iCode);
            }
        });

    }

    /**
     * The handler is built when the activity is constructed on the main thread, so it runs on the
     * main looper. Background tasks and callbacks send what codes here to change panels.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Value 3, sent by the unactivated-login paths.
                case ENTRANCE_FROM_ACTIVATE:
                    showActivate();
                    break;
                case SHOW_RESET_PWD:
                    showResetPwd();
                    break;
                case SHOW_REG_SUBMIT:
                    showSubmitRegister();
                    break;
                case SHOW_CAPTCHA:
                    showCaptcha();
                    break;
                case SHOW_LOGIN:
                    showLogin();
                    break;
                case SHOW_REVOKE_DIALOG:
                    showRevokeDialog(msg.obj, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only a String payload opens the dialog; anything else, including null, shows nothing.
     */
    private void showRevokeDialog(final Object msg, final int from) {
        if (msg instanceof String) {
            BSRevokeRoleDialog dialog = new BSRevokeRoleDialog(Login_RegActivity.this, true, (String) msg);
            dialog.setConfirmListener(new BSRevokeRoleDialog.DeleteRoleConfirmListener() {
                @Override
                public void onRevokeRoleConfirm(String accessKey) {
                    LogUtils.d("delete    " + accessKey);
                    RevertTask.RevertCallBack mRevertCallBack = null;
                    // Only REVERT_FROM_USER_AUTO_LOG_IN gets a callback that returns to login
                    // after the revert; for any other value of from the task receives null.
                    switch (from) {

                        case REVERT_FROM_USER_AUTO_LOG_IN:
                            mRevertCallBack = new RevertTask.RevertCallBack() {
                                @Override
                                public void onFinish() {
                                    showLogin();
                                }
                            };
                            break;
                    }

                    RevertTask task = new RevertTask();
                    task.revertUser(Login_RegActivity.this, accessKey, mRevertCallBack);
                }

                @Override
                public void onRevokeRoleCancel() {

                    // A cancel returns to login only for the auto-login source.
                    switch (from) {
                        case REVERT_FROM_USER_AUTO_LOG_IN:
                            showLogin();
                            break;
                        default:
                            break;
                    }
                    LogUtils.d("delete cancle");
                }
            });
            dialog.show();
        }
    }

    /**
     * 纯粹激活（根据Status采取游客的激活界面还是用户的激活界面）
     *
     * @param status 激活来源
     */

    private void doActivateSubmit(final int status) {
        // Requires mBLAuth from the preceding login. Only mActivate is copied from the result into
        // mBLAuth; the login token is kept and passed to the success handler chosen by status.
        String mAccessKey = mBLAuth.mAccessKey;
        String activate = edit_activate.getText().toString();
        ObraTixLoader.apiHelper.doActivate(mAccessKey, activate, new SimpleTaskCallBackListener(mContext) {
            @Override
            public void onSuccess(Bundle resultBundle) {
                ObraTixAuth resultAuth = (ObraTixAuth) resultBundle.getParcelable("auth");
                if (resultAuth != null) {
                    LogUtils.d(resultAuth.toString());
                    mBLAuth.mActivate = resultAuth.mActivate;
                    // 账号登陆成功
                    if (status == ACTIVATE_STATUS_LOGIN) {
                        onLoginSuccessWithAuth(mBLAuth, true);
                        ObraTixLoader.userDAO.saveUserCacheWithUname(mUser, mBLAuth);
                        // 游客登陆成功
                    } else if (status == ACTIVATE_STATUS_TOURIST) {
                        onTouristLoginSuccessWithAuth(mBLAuth);
                    } else if (status == ACTIVATE_STATUS_AUTO_TOURIST) {
                        onTouristLoginSuccessWithUser(mTouristUser, mBLAuth);
                    }
                }
            }
        });
    }

    /**
     * 已登录用户自动登录，必要时刷新token
     */
    private void userAutoLogin() {
        // Signs out any tourist session first so that only the account session remains.
        ObraTixLoader.utils.loginoutTourist(mContext);
        int loginedStatus = ObraTixLoader.utils.checkLoginedStatus(mContext);
        // refreshToken stays true for every status except IS_IN_EXPIRE; e.g. IS_OUT_LONGEXPIRE
        // leads to a refresh.
        boolean refreshToken = true;
        if (loginedStatus == Utils.IS_EXPIRE_TO_LONGEXPIRE || loginedStatus == Utils.IS_OUT_LONGEXPIRE) {
            refreshToken = true;
        } else {
            if (loginedStatus == Utils.IS_IN_EXPIRE) {
                refreshToken = false;
            }
        }

        final boolean needRefreshToken = refreshToken;
        // Status trail for analytics, appended on both the background and the main thread. E.g. a
        // long-expired SDK account collects expires_91002_91004, then gets _91006 added on
        // success.
        final StringBuffer statusBuilder = new StringBuffer();
        // The trail is started only for SDK accounts (platform 0) that need a refresh.
        if (needRefreshToken && mUser.platform == 0) {
            statusBuilder.append("expires");
            statusBuilder.append("_91002");
            if (loginedStatus == Utils.IS_OUT_LONGEXPIRE) {
                statusBuilder.append("_91004");
            } else if (loginedStatus == Utils.IS_EXPIRE_TO_LONGEXPIRE) {
                statusBuilder.append("_91003");
            }
        }
        new AsyncTask<UserParcelable, String, ObraTixAuth>() {
            int iCode;
            String errorMessage;

            @Override
            protected ObraTixAuth doInBackground(UserParcelable... params) {
                UserParcelable user = params[0];
                ObraTixAuth usermy = null;
                try {
                    // Refresh path: a new token is fetched first, then the profile is fetched with
                    // it and merged, and the activation flag is taken from the profile.
                    if (needRefreshToken && user.platform == 0) {
                        // 自动刷新登录时，不带mPassword
                        usermy = ObraTixLoader.authApi.callRefreshToken(mContext, user.access_token);
                        ObraTixAuth reAuth = ObraTixLoader.authApi.callGetMyInfo(mContext, "", usermy.mAccessKey, "", "",
                                0, "", 2, null);
                        usermy.mergeMyInfo(reAuth);
                        usermy.mActivate = reAuth.mActivate;
                    } else if (!needRefreshToken && user.platform == 0) {
                        usermy = ObraTixLoader.authApi.callGetMyInfo(mContext, user.uid, user.access_token, "", "",
                                user.platform, "", 2, null);
                    } else {
                        usermy = ObraTixLoader.authApi.callGetMyInfo(mContext, user.uid, user.access_token, "", user.third_accessKey,
                                user.platform, "", 2, null);
                    }
                } catch (ObraTixExceptionCode e) {
                    usermy = null;
                    LogUtils.printExceptionStackTrace(e);
                    iCode = e.mCode;
                    errorMessage = e.getMessage();
                    // Error -101 clears the stored token, which the login launch checks before
                    // auto login, and reports the trail with _91005_91008. A third-party user with
                    // code 900000 loses both its token and its third-party key.
                    if (e.mCode == -101) {
                        UserParcelable user1 = model.getUserinfo();
                        user1.access_token = null;
                        model.putUserinfo(user1);
                        statusBuilder.append("_91005").append("_91008");
                        CollectApi api = new CollectApi(mContext);
                        api.login(1, mUser.username, user1.platform, iCode, statusBuilder.toString());
                    } else if (mUser.platform != 0 && iCode == 900000) {
                        UserParcelable user1 = model.getUserinfo();
                        user1.access_token = null;
                        user1.third_accessKey = null;
                        model.putUserinfo(user1);
                    }

                    // Cool-off sends the revoke dialog with arg1 REVERT_FROM_USER_AUTO_LOG_IN, so
                    // the user lands on login afterwards; onPostExecute then skips its failure
                    // toast.
                    if (e.mCode == ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD) {
                        Message msg = Message.obtain();
                        msg.obj = e.getAccessKey();
                        msg.arg1 = REVERT_FROM_USER_AUTO_LOG_IN;
                        msg.what = SHOW_REVOKE_DIALOG;
                        mHandler.sendMessage(msg);
                    }
                    // Any code other than -1 swaps the exception text for the SDK's mapped
                    // message.
                    if (e.mCode != -1) {
                        errorMessage = ObraTixExceptionCode.getErrorMessage(iCode);
                    }
                } catch (HttpException | IOException e) {
                    usermy = null;
                    // Network failure. A session with a valid token, or a third-party session,
                    // continues offline: a OneLoginCheckedThread is started and an auth is built
                    // from the cached user. An SDK account that needed a refresh gets null and the
                    // network error message.
                    errorMessage = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                    // 刷新token 则需要登录，直接退出。
                    if (!needRefreshToken || (mUser.platform != 0)) {
                        mUser = model.getUserinfo();
                        // Stops any earlier checker before this one replaces the static field.
                        threadDismiss();
                        mOneLoginCheckedThread = new OneLoginCheckedThread(mContext, mUser);
                        mOneLoginCheckedThread.start();
                        usermy = ObraTixAuth.mergeMyUserinfoCache(mUser);
                    }
                }
                return usermy;
            };

            @Override
            protected void onProgressUpdate(String... msg) {
                if (msg == null) {
                    return;
                }
                ToastUtil.showCustomToastLong(mContext, msg[0]);
            };

            @Override
            protected void onPostExecute(ObraTixAuth result) {
                DialogUtil.dismissDialog();

                // Failure returns to the login panel with a toast, unless the account is in
                // cool-off, where the revoke dialog handles the return. The failure is reported in
                // both cases.
                if (result == null) {
                    if (iCode != ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD) {
                        String prompt = getResources().getString(BSGameSDKR.string.obratix_login_failed);
                        ToastUtil.showCustomToast(mContext, prompt + errorMessage);
                        showLogin();
                    }
                    collectApi = new CollectApi(mContext, "");
                    collectApi.login(1, username, mUser.platform, iCode);
                    return;
                }

                // Refreshed token: the trail gets _91006 and is reported, and the new token,
                // expiries and profile are written into mUser before it is saved.
                if (needRefreshToken && mUser.platform == 0) {
                    statusBuilder.append("_91006");
                    CollectApi api = new CollectApi(mContext);
                    api.login(0, mUser.username, 0, 0, statusBuilder.toString());
                    mUser.access_token = result.mAccessKey;
                    mUser.expire_in = Long.valueOf(result.mExpires);
                    mUser.long_expire_in = Long.valueOf(result.mLongExpires);
                    mUser.nickname = result.mUName;
                    mUser.avatar = result.mAvatar;
                    mUser.s_avatar = result.mBig_Avatar;
                    mBLAuth = result;
                    // Unactivated: message 3 opens activation while currLayout is still login.
                    if (!mBLAuth.mActivate) {
                        LogUtils.e("onPostExecuteL: " + needRefreshToken);
                        Message msg = new Message();
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                        return;
                    }

                    // onLoginSuccessWithUser saves and calls finish(); showWelcome then starts the
                    // welcome screen for the caller and calls finish() again.
                    onLoginSuccessWithUser(mUser, result);
                    ObraTixLoader.userDAO.saveUserCacheWithUid(mUser, result);
                    showWelcome();
                } else if (!needRefreshToken && mUser.platform == 0) {

                    mUser.nickname = result.mUName;
                    mUser.avatar = result.mAvatar;
                    mUser.s_avatar = result.mBig_Avatar;
                    mBLAuth = result;

                    if (!mBLAuth.mActivate) {
                        Message msg = new Message();
                        msg.what = 3;
                        // The stored expire_in is copied into the auth before activation, because
                        // no new expiry was fetched on this path.
                        mBLAuth.mExpires = mUser.expire_in + "";
                        mHandler.sendMessage(msg);
                        return;
                    }

                    onLoginSuccessWithUser(mUser, result);
                    ObraTixLoader.userDAO.saveUserCacheWithUid(mUser, result);
                    showWelcome();
                } else if (mUser.platform != 0) {
                    // 第三方登录
                    ObraTixLoader.userDAO.saveUserInfo(result, mUser.platform);
                    collectApi = new CollectApi(mContext, result.mMid);
                    collectApi.login(0, result.mUName, mUser.platform, 0);
                    finish();
                    showWelcome();
                }
            };
        }.executeOnExecutor(ObraTixLoader.httpExecutorService, mUser);
    }

    /**
     * Tourist counterpart of userAutoLogin. It uses the stored tourist token, has no platform
     * split, and on success goes to the tourist screen instead of welcome.
     */
    private void autoTouristUserinfo() {
        // Same rule as for accounts: refresh unless the status is IS_IN_EXPIRE.
        int loginedStatus = ObraTixLoader.utils.checkTouristLoginedStatus(mContext);
        boolean refreshToken = true;
        if (loginedStatus == Utils.IS_EXPIRE_TO_LONGEXPIRE || loginedStatus == Utils.IS_OUT_LONGEXPIRE) {
            refreshToken = true;
        } else {
            if (loginedStatus == Utils.IS_IN_EXPIRE) {
                refreshToken = false;
            }
        }

        final boolean needRefreshToken = refreshToken;
        final StringBuffer statusBuilder = new StringBuffer();
        if (needRefreshToken) {
            statusBuilder.append("expires");
            statusBuilder.append("_91002");
            if (loginedStatus == Utils.IS_OUT_LONGEXPIRE) {
                statusBuilder.append("_91004");
            } else if (loginedStatus == Utils.IS_EXPIRE_TO_LONGEXPIRE) {
                statusBuilder.append("_91003");
            }
        }
        new AsyncTask<TouristUserParceable, String, ObraTixAuth>() {
            int iCode;
            String errorMessage;

            @Override
            protected ObraTixAuth doInBackground(TouristUserParceable... params) {
                TouristUserParceable user = params[0];
                ObraTixAuth usermy = null;
                try {
                    if (needRefreshToken) {
                        // 自动刷新登录时，不带mPassword
                        usermy = ObraTixLoader.authApi.callRefreshToken(mContext, user.access_token);
                        ObraTixAuth reAuth = ObraTixLoader.authApi.callGetMyInfo(mContext, "", usermy.mAccessKey, "", "",
                                0, "", 2, null);
                        usermy.mergeMyInfo(reAuth);
                        usermy.mActivate = reAuth.mActivate;
                    } else {
                        usermy = ObraTixLoader.authApi.callGetMyInfo(mContext, "", user.access_token, "", "", 0,
                                "", 2, null);
                    }

                } catch (ObraTixExceptionCode e) {
                    usermy = null;
                    LogUtils.printExceptionStackTrace(e);
                    iCode = e.mCode;
                    errorMessage = e.getMessage();
                    if (e.mCode == ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD) {
                        Message msg = Message.obtain();
                        msg.obj = e.getAccessKey();
                        msg.what = SHOW_REVOKE_DIALOG;
                        mHandler.sendMessage(msg);
                    }
                    if (e.mCode != -1) {
                        errorMessage = ObraTixExceptionCode.getErrorMessage(iCode);
                    }
                    // Error -101 reports the trail with _91005_91007; unlike the account path, the
                    // stored tourist token is left in place.
                    if (e.mCode == -101) {
                        statusBuilder.append("_91005");
                        statusBuilder.append("_91007");

                        CollectApi api = new CollectApi(mContext);
                        api.login(1, mTouristUser.nickname, 0, iCode, statusBuilder.toString());
                    }
                } catch (HttpException | IOException e) {
                    // Network failure with a valid token continues offline from the cached tourist
                    // through a TouristLoginCheckedThread; with a refresh pending it fails with
                    // the network message.
                    usermy = null;
                    // 刷新token
                    if (!needRefreshToken) {
                        mTouristUser = mTouristUserModel.getTouristUserinfo();
                        threadDismiss();
                        mTouristLoginCheckedThread = new TouristLoginCheckedThread(mContext, mTouristUser);
                        mTouristLoginCheckedThread.start();
                        LogUtils.d(mTouristUser.toString());
                        usermy = ObraTixAuth.mergeTouristUserinfoCacheWithUser(mTouristUser);
                    } else {
                        errorMessage = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                    }
                }

                return usermy;
            };

            @Override
            protected void onProgressUpdate(String... msg) {
                if (msg == null) {
                    return;
                }
                ToastUtil.showCustomToastLong(mContext, msg[0]);
            };

            @Override
            protected void onPostExecute(ObraTixAuth result) {
                // Failure always returns to login, also in cool-off, where only the toast is
                // skipped.
                if (result == null) {
                    DialogUtil.dismissDialog();
                    if (iCode != ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD) {
                        String prompt = getResources().getString(BSGameSDKR.string.obratix_login_failed);
                        ToastUtil.showCustomToast(mContext, prompt + errorMessage);
                    }
                    showLogin();
                    collectApi = new CollectApi(mContext, "");
                    collectApi.login(1, mTouristUser.nickname, 0, iCode);
                    return;
                } else if (needRefreshToken) {

                    statusBuilder.append("_91006");
                    CollectApi api = new CollectApi(mContext);
                    api.login(0, mTouristUser.nickname, 0, 0, statusBuilder.toString());

                    mTouristUser.access_token = result.mAccessKey;
                    mTouristUser.expire_in = Long.valueOf(result.mExpires);
                    mTouristUser.long_expire_in = Long.valueOf(result.mLongExpires);
                    mTouristUser.nickname = result.mUName;
                    mTouristUser.avatar = result.mAvatar;
                    mTouristUser.s_avatar = result.mBig_Avatar;
                    mBLAuth = result;

                    if (!mBLAuth.mActivate) {
                        DialogUtil.dismissDialog();
                        // The auto-tourist marker makes a later activation finish through
                        // onTouristLoginSuccessWithUser.
                        currLayout = ENTRANCE_FROM_AUTO_LOGIN_TOURIST;
                        Message msg = new Message();
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                        return;
                    }
                    onTouristLoginSuccessWithUser(mTouristUser, result);
                } else {
                    mTouristUser.nickname = result.mUName;
                    mTouristUser.avatar = result.mAvatar;
                    mTouristUser.s_avatar = result.mBig_Avatar;
                    mBLAuth = result;
                    if (!mBLAuth.mActivate) {
                        DialogUtil.dismissDialog();
                        currLayout = ENTRANCE_FROM_AUTO_LOGIN_TOURIST;
                        Message msg = new Message();
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                        return;
                    }
                    onTouristLoginSuccessWithUser(mTouristUser, result);
                }
            };
        }.executeOnExecutor(ObraTixLoader.httpExecutorService, mTouristUser);

    }

    /**
     * 游客登录
     */
    private void doTouristSubmit(final String captcha) {
        // Shows progress, loads the stored tourist and signs out any account session. A stored
        // tourist token switches to autoTouristUserinfo, and the captcha argument then goes
        // unused.
        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);
        mTouristUser = mTouristUserModel.getTouristUserinfo();
        ObraTixLoader.utils.loginoutUser(mContext);

        if (mTouristUser != null && !TextUtils.isEmpty(mTouristUser.access_token)
                && !TextUtils.isEmpty(mTouristUser.uid + "")) {
            autoTouristUserinfo();
        } else {

            // Fresh tourist login with the optional captcha answer, which is empty on the first
            // try.
            new AsyncTask<String, String, ObraTixAuth>() {
                String captcha;

                @Override
                protected ObraTixAuth doInBackground(String... params) {
                    captcha = params[0];
                    int iCode = -1;
                    String errMsg = null;
                    try {
                        ObraTixAuth auth = ObraTixLoader.authApi.callTouristLogin(mContext, captcha);
                        mBLAuth = auth;
                        if (!auth.mActivate) {
                            // The marker is set on the background thread before message 3, so
                            // showActivate binds ACTIVATE_STATUS_TOURIST.
                            currLayout = ENTRANCE_FROM_LOGIN_TOURIST;
                            Message msg = new Message();
                            msg.what = 3;
                            mHandler.sendMessage(msg);
                            return null;
                        } else {
                            return auth;
                        }
                    } catch (ObraTixExceptionCode e) {
                        LogUtils.printExceptionStackTrace(e);
                        iCode = e.mCode;
                        errMsg = e.getMessage();
                        // Error -105 opens the image captcha. Since currLayout is login, its
                        // confirm calls this method again with the answer.
                        if (e.mCode == -105) {
                            Message msg = new Message();
                            msg.what = SHOW_CAPTCHA;
                            mHandler.sendMessage(msg);
                            return null;
                        }
                        if (e.mCode != -1) {
                            errMsg = ObraTixExceptionCode.getErrorMessage(iCode);
                        }
                        // Other errors are reported as a failed registration and shown through
                        // publishProgress, which reaches onProgressUpdate on the main thread.
                        collectApi = new CollectApi(mContext, "");
                        collectApi.reg(1, "", iCode);
                        publishProgress(getResources().getString(BSGameSDKR.string.obratix_login_failed) + errMsg);
                        return null;
                    }
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    if (values == null) {
                        return;
                    }
                    ToastUtil.showCustomToastLong(mContext, values[0]);
                };

                @Override
                protected void onPostExecute(ObraTixAuth result) {
                    // The dialog closes on every outcome. On success, a tourist registration is
                    // reported and control passes to onTouristLoginSuccessWithAuth.
                    DialogUtil.dismissDialog();
                    if (result != null) {
                        collectApi = new CollectApi(mContext, "");
                        collectApi.reg(0, "", 0);
                        mBLAuth = result;
                        onTouristLoginSuccessWithAuth(mBLAuth);
                    }
                };
            }.executeOnExecutor(ObraTixLoader.httpExecutorService, captcha);
        }
    }

    /**
     * The welcome screen receives the caller's pid, then this activity closes.
     */
    private void showWelcome() {
        ObraTixHelper obraTixHelper = new ObraTixHelper((Activity) mContext);
        obraTixHelper.intentWelcome4LogReg(callingpid);
        finish();
    }

    /**
     * Same handover as showWelcome, but to the tourist screen.
     */
    private void intentTourist() {
        ObraTixHelper obraTixHelper = new ObraTixHelper((Activity) mContext);
        obraTixHelper.intentTourist4LogReg(callingpid);
        finish();
    }

    /**
     * Saves and reports an auto login and closes without calling finishing(), so no result is
     * written here; the caller's pid goes on to the welcome screen instead.
     */
    private void onLoginSuccessWithUser(UserParcelable user, ObraTixAuth resultAuth) {
        DialogUtil.dismissDialog();
        if (user == null) {
            return;
        }
        ObraTixLoader.userDAO.saveUserInfoWithUser(user, resultAuth);
        collectApi = new CollectApi(mContext, user.uid + "");
        collectApi.login(0, user.nickname, user.platform, 0);
        finish();
    }

    /**
     * 第三方登录成功
     */
    private void onLoginSuccessWithForeignAuth(ObraTixAuth auth, int type) {

        // A null auth does nothing. Otherwise all stored user data is wiped before the provider
        // account is saved, and the result JSON is built from the record read back from storage.
        if (auth != null) {
            mBLAuth = auth;
            ObraTixLoader.userDAO.clearAllUserinfo();
            ObraTixLoader.userDAO.saveUserInfo(mBLAuth, type);

            collectApi = new CollectApi(mContext, mBLAuth.mMid);
            collectApi.login(0, mBLAuth.mUName, type, 0);

            JSONObject jsonObject = new JSONObject();
            String nickname = "";
            mUser = new UserModel(mContext).getUserinfo();
            // Fallbacks: an empty nickname is replaced by the uid, and an empty username by the
            // nickname.
            if (!TextUtils.isEmpty(mUser.nickname)) {
                nickname = mUser.nickname;
            } else {
                nickname = mUser.uid;
            }

            String username = "";
            if (!TextUtils.isEmpty(mUser.username)) {
                username = mUser.username;
            } else {
                username = nickname;
            }
            String str2 = getResources().getString(BSGameSDKR.string.obratix_welcome);
            ToastUtil.showCustomToastLong(mContext, mBLAuth.mUName + str2);
            try {
                jsonObject.put("result", "1");
                jsonObject.put("uid", mUser.uid);
                jsonObject.put("username", username);
                jsonObject.put("nickname", nickname);
                jsonObject.put("access_token", mUser.access_token);
                jsonObject.put("expire_times", mUser.expire_in);
                // refresh_token carries the stored third-party key.
                jsonObject.put("refresh_token", mUser.third_accessKey);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }

            finishing(jsonObject);
        }
    }

    /**
     * needSaveUnameAndPd decides whether the name and password pair goes into the saved-account
     * list that the dropdown reads; both callers pass true.
     */
    private void onLoginSuccessWithAuth(ObraTixAuth auth, boolean needSaveUnameAndPd) {
        DialogUtil.dismissDialog();
        if (auth != null) {
            mBLAuth = auth;
            // Saved together with the credentials held in the username and password fields.
            ObraTixLoader.userDAO.saveUserInfo(mBLAuth, username, password);

            String userId = mBLAuth.mMid;
            String userName = "";
            // Reports under the typed username, or under the server's name when none was typed.
            if (!TextUtils.isEmpty(username)) {
                userName = username;
            } else {
                userName = mBLAuth.mUName;
            }
            collectApi = new CollectApi(mContext, userId);
            collectApi.login(0, userName, 0, 0);

            UNamePwdMap userMap = mUsernameListModel.getUNameList();
            if (needSaveUnameAndPd) {
                userMap.mUNamepwdMap.put(username, password);
            }

            // The list is written back even when nothing was added.
            mUsernameListModel.putUNamePwdMap(userMap);

            JSONObject jsonObject = new JSONObject();
            // The result is built from the record just saved; from here on, a local username
            // shadows the field of the same name.
            mUser = new UserModel(mContext).getUserinfo();
            String id = "" + mUser.uid;
            String nickname = "";
            if (!TextUtils.isEmpty(mUser.nickname)) {
                nickname = mUser.nickname;
            } else {
                nickname = id;
            }
            String username = "";
            if (!TextUtils.isEmpty(mUser.username)) {
                username = mUser.username;
            } else {
                username = nickname;
            }
            String str2 = getResources().getString(BSGameSDKR.string.obratix_welcome);
            ToastUtil.showCustomToastLong(mContext, mBLAuth.mUName + str2);
            try {
                jsonObject.put("result", "1");
                jsonObject.put("uid", id);
                jsonObject.put("username", username);
                jsonObject.put("nickname", nickname);
                jsonObject.put("access_token", mUser.access_token);
                jsonObject.put("expire_times", mUser.expire_in);
                jsonObject.put("refresh_token", mUser.refresh_token);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }

            finishing(jsonObject);
        }
    }

    /**
     * 显示表单原始内容
     */
    private void initForm() {
        // Prefills the login form from storage, including original_password in the masked field.
        // The catch keeps a broken record from stopping initLogin.
        if (model == null) {
            model = new UserModel(mContext);
        }

        try {
            UserParcelable mUser = model.getUserinfo();
            username = mUser.username;

            if (!TextUtils.isEmpty(username)) {
                edit_username_login.setText(username);
            }

            edit_passwd_login.setTransformationMethod(PasswordTransformationMethod.getInstance());

            if (!TextUtils.isEmpty(mUser.original_password)) {
                password = mUser.original_password;
                edit_passwd_login.setText(password);
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

    }

    /**
     * Signs out any account session, then copies the new token, expiries and profile onto the
     * stored tourist record, marks it logged in with the current time and opens the tourist
     * screen. No finishing() result is written.
     */
    private void onTouristLoginSuccessWithUser(TouristUserParceable user, ObraTixAuth resultAuth) {

        ObraTixLoader.utils.loginoutUser(mContext);
        DialogUtil.dismissDialog();
        if (user == null) {
            return;
        }

        TouristUserParceable mTouristUser = mTouristUserModel.getTouristUserinfo();
        mTouristUser.access_token = user.access_token;
        mTouristUser.refresh_token = user.refresh_token;
        mTouristUser.expire_in = user.expire_in;
        mTouristUser.long_expire_in = user.long_expire_in;
        mTouristUser.last_login_time = BSAuthApiConifg.getSystemTime();
        mTouristUser.is_login = true;

        if (resultAuth != null) {

            // The nickname falls back to the uid, e.g. 12345 when mUName is empty.
            mTouristUser.nickname = !TextUtils.isEmpty(resultAuth.mUName) ? resultAuth.mUName : user.uid + "";
            mTouristUser.avatar = resultAuth.mAvatar;
            mTouristUser.s_avatar = resultAuth.mBig_Avatar;
        }

        mTouristUserModel.putTouristUserinfo(mTouristUser);

        String uid = user.uid + "";
        collectApi = new CollectApi(mContext, uid);
        collectApi.login(0, user.nickname, 0, 0);
        intentTourist();
    }

    /**
     * 游客登录成功
     */
    private void onTouristLoginSuccessWithAuth(ObraTixAuth resultAuth) {
        // Saves the tourist, shows a welcome toast, reports the login and ends the session through
        // finishing() with the tourist's id, name and token.
        ObraTixLoader.utils.loginoutUser(mContext);
        LogUtils.d("----resultAuth----", resultAuth.toString());
        DialogUtil.dismissDialog();
        mBLAuth = resultAuth;
        JSONObject jsonObject = new JSONObject();

        saveTouristInfoWithAuth(mBLAuth);

        String id = mBLAuth.mMid;
        String accessKey = mBLAuth.mAccessKey;
        String expires = mBLAuth.mExpires;
        // refresh_token is filled with the access key, matching saveTouristInfoWithAuth.
        String refresh_token = mBLAuth.mAccessKey;

        // The name falls back to the id, so username ends up equal to name in both cases.
        String name = !TextUtils.isEmpty(resultAuth.mUName) ? resultAuth.mUName : id;
        String username = !TextUtils.isEmpty(resultAuth.mUName) ? resultAuth.mUName : name;
        String str = getResources().getString(BSGameSDKR.string.obratix_tourist);
        String str2 = getResources().getString(BSGameSDKR.string.obratix_welcome);
        String message = str + resultAuth.mUName + str2;

        ToastUtil.showCustomToastLong(mContext, message);
        try {
            jsonObject.put("result", "1");// 1代表成功登录
            jsonObject.put("uid", id);
            jsonObject.put("username", username);
            jsonObject.put("nickname", name);
            jsonObject.put("access_token", accessKey);
            jsonObject.put("expire_times", expires);
            jsonObject.put("refresh_token", refresh_token);

            // Kept for a back press on the coupon panel.
            resultJson = jsonObject;

        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }

        collectApi = new CollectApi(mContext, id);
        collectApi.login(0, username, 0, 0);
        finishing(jsonObject);
    }

    /**
     * Replaces the stored tourist with a fresh record. mMid must be a numeric string because it is
     * parsed into an int uid, and the expiry strings are parsed into longs.
     */
    public void saveTouristInfoWithAuth(ObraTixAuth resultAuth) {
        TouristUserParceable mTouristUser = new TouristUserParceable();
        mTouristUser.uid = Integer.valueOf(resultAuth.mMid);
        if (resultAuth.mUName != null)
            mTouristUser.nickname = resultAuth.mUName;
        mTouristUser.access_token = resultAuth.mAccessKey;
        mTouristUser.refresh_token = resultAuth.mAccessKey;
        mTouristUser.expire_in = Long.valueOf(resultAuth.mExpires);
        mTouristUser.long_expire_in = Long.valueOf(resultAuth.mLongExpires);
        mTouristUser.avatar = resultAuth.mAvatar;
        mTouristUser.s_avatar = resultAuth.mBig_Avatar;
        mTouristUser.last_login_time = BSAuthApiConifg.getSystemTime();
        mTouristUser.is_login = true;

        mTouristUserModel.putTouristUserinfo(mTouristUser);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The third-party manager handles its own results first.
        if (thirdpartyLoginManager.handleResult(requestCode, resultCode, data)) {
            return;
        }
        // Code 2211 comes from the tourist license check: 1202 continues the tourist login, and
        // 1203 shows a toast.
        if (requestCode == 2211) {// 游客
            if (resultCode == 1202) {// 同意
                doTouristSubmit("");
            } else if (resultCode == 1203) {// 不同意
                ToastUtil.showCustomToast(this, getString(BSGameSDKR.string.obratix_error_value3));
            }
        } else if (requestCode == 2214) {
            ToastUtil.showCustomToast(this, getString(BSGameSDKR.string.obratix_error_value3));
        }
    }

    /**
     * 账号自动补全
     */
    private void showUserPopupWindowOptimized() {

        // Dropdown of saved accounts, taken from the name-to-password map in UsernameListModel.
        final PopLayoutHelper popLayout = new PopLayoutHelper(this);
        mUserAutoViewAdapter = new UserAutoViewAdapter(mContext);
        mUserAutoViewAdapter.setDelOnClickListener(new UserAutoViewAdapter.DelOnClickListener() {
            @Override
            public void delOnClick(View v, int position) {
                // Deleting removes the entry from storage and from the list, then resizes the
                // popup.
                String mUserName = mUserAutoViewAdapter.mList.get(position);
                UNamePwdMap userMap = mUsernameListModel.getUNameList();
                userMap.mUNamepwdMap.remove(mUserName);
                mUsernameListModel.putUNamePwdMap(userMap);
                mUserAutoViewAdapter.mList.remove(mUserName);
                mUserAutoViewAdapter.notifyDataSetChanged();
                popLayout.update();
            }
        });

        mUserList = new ArrayList<String>();
        mUserMap = mUsernameListModel.getUNameList().mUNamepwdMap;
        Set<String> keySet = mUserMap.keySet();
        // List order follows the map's key set.
        for (String key : keySet) {
            mUserList.add(key);
        }
        mUserAutoViewAdapter.mList.addAll(mUserList);

        popLayout.setData(mUserAutoViewAdapter, new PopLayoutHelper.SelectCallBack() {
            @Override
            public void onCallBack(Object obj, int position) {
                // Picking an account fills both fields, with the password read from the saved map.
                String username = mUserAutoViewAdapter.mList.get(position);
                edit_username_login.setText(username + "");

                String password = mUsernameListModel.getUNameList().mUNamepwdMap.get(username);
                edit_passwd_login.setText(password + "");
            }
        });
        View view = findViewById(BSGameSDKR.id.obratix_id_usernameLayout);
        view.setBackgroundResource(BSGameSDKR.drawable.obratix_pop_tel_code_root_layout_layerlist);
        // The popup is shown over loginMainLayout; when it closes, the switch returns to HIDE.
        popLayout.showPopLayout(view, loginMainLayout, new PopLayoutHelper.DismissCallBack() {
            @Override
            public void onDismiss() {
                switchImg_username_more.setStatus(SwitchImg.HIDE);
            }
        });

    }

    private void threadDismiss() {
        // Asks each static checker thread to stop; the casts require each one to be a
        // CheckedThread.
        if (mOneLoginCheckedThread != null) {
            ((CheckedThread) mOneLoginCheckedThread).dismiss();
        }
        if (mLoginCheckedThread != null) {
            ((CheckedThread) mLoginCheckedThread).dismiss();
        }
        if (mTouristLoginCheckedThread != null) {
            ((CheckedThread) mTouristLoginCheckedThread).dismiss();
        }
    }

    /**
     * Marker of the panel shown now. Every show method sets it, and onBackPressed and the
     * callbacks read it.
     */
    private int currLayout;

    @Override
    public void onBackPressed() {
        // Checked in order: blocked panels come first, captcha and registration steps go one step
        // back, and the start panel ends the session with a cancel result.
        if (currLayout == ENTRANCE_FROM_AUTHENTICATION) {
            ToastUtil.showCustomToast(mContext, BSGameSDKR.string.obratix_pelase_authorization_first);
            return;
        } else if (currLayout == ENTRANCE_FROM_POINT) {
            return;
        } else if (currLayout == ENTRANCE_FROM_COUPON) {
            // resultJson may still be null here, in which case finishing writes no result.
            finishing(resultJson);
            return;
        } else if (currLayout == ENTRANCE_FROM_REG_UNAME) {
            // With name registration as the entry, back ends the session with 6001; otherwise it
            // returns to login.
            if (entrance == ENTRANCE_FROM_REG_UNAME) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", -1);
                    jsonObject.put("error_msg", getResources().getString(BSGameSDKR.string.obratix_user_register_cancel));
                    jsonObject.put("error_code", 6001);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishing(jsonObject);
            } else {
                showLogin();
            }

        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_TOURIST) {
            showLogin();
        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_RESET_PWD) {
            showResetPwd();
        } else if (currLayout == ENTRANCE_FORM_RESET_PWD) {
            showLogin();
        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_REG) {
            showRegister();
        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_REG_SUBMIT) {
            showSubmitRegister();
        } else if (currLayout == ENTRANCE_FROM_REG_SUBMIT) {
            showRegister();
        } else if (currLayout == ENTRANCE_FROM_REG) {
            if (entrance == ENTRANCE_FROM_REG) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", -1);
                    jsonObject.put("error_msg", getResources().getString(BSGameSDKR.string.obratix_user_register_cancel));
                    jsonObject.put("error_code", 6001);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishing(jsonObject);
            } else {
                showLogin();
            }
        } else if (entrance == ENTRANCE_FROM_LOGIN) {
            if (currLayout == ENTRANCE_FROM_LOGIN) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", -1);
                    jsonObject.put("error_msg", getResources().getString(BSGameSDKR.string.obratix_user_login_cancel));
                    jsonObject.put("error_code", 6002);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishing(jsonObject);
            } else {
                showLogin();
            }
        } else {
            // Every remaining case cancels with the 6001 register-cancel result.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", -1);
                jsonObject.put("error_msg", getResources().getString(BSGameSDKR.string.obratix_user_register_cancel));
                jsonObject.put("error_code", 6001);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            finishing(jsonObject);
        }
    }

    /**
     * Session end for waiting callers: the JSON text goes into resultMap under callingpid, and
     * every thread waiting on that pid's lock object is woken before finish. With null JSON no
     * entry is written, so the slot stays empty after the removal in onCreate.
     */
    protected void finishing(JSONObject jsonObject) {

        if (jsonObject != null) {
            ObraTixHelper.resultMap.put(callingpid, jsonObject.toString());
        }
        // 通知处于待机状态的线程结束等待
        Integer x = ObraTixHelper.lockMap.get(callingpid);
        // notifyAll needs the object's monitor, hence the synchronized block. Errors here are only
        // printed, so finish() still runs.
        try {
            synchronized (x) {
                x.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // intent为空时使用空的Intent
        if (intent == null) {
            intent = new Intent();
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        // Clears what would otherwise outlive the view: the progress dialog, the popup, and the
        // handler's queued messages and posts, so pending ones do not switch panels of a finished
        // activity. Both countdowns are cancelled as well.
        DialogUtil.dismissDialog();
        if (mUserPopupWindow != null) {
            mUserPopupWindow.dismiss();
            mUserPopupWindow = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if(btn_obtain_reg_countDownTimer!=null){
            btn_obtain_reg_countDownTimer.cancel();
            btn_obtain_reg_countDownTimer = null;
        }
        if(reset_pwd_obtain_countDownTimer!=null){
            reset_pwd_obtain_countDownTimer.cancel();
            reset_pwd_obtain_countDownTimer = null;
        }
        super.onDestroy();

    }
}
