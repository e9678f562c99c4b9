/*
 * Drives a guest-account screen flow inside one activity. The "intent" extra chooses the first
 * page: a welcome page or a pay prompt. Either page can lead to a form that binds the guest to a
 * phone number with an SMS code and a password, and a picture-captcha page appears when the server
 * asks for one. The currLayout field records which page is showing and how it was reached: the
 * show methods set it, onBackPressed reads it to pick the previous page, and doTouristBind reads
 * it to choose between opening login and logging in to continue payment. Results reach the caller
 * through finishing, which stores JSON under the calling pid and notifies the matching lock
 * object.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.helper.PayHelper;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.Country;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.AreaDefault;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.CheckUtils;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.PopLayoutHelper;
import com.obratix.android.utils.ShowPopupWindowUtils;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.widget.CheckBoxAgreeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TouristActivity extends BaseActivity {
    /**
     * Page identifiers stored in currLayout. The values 0 to 3 name a single page. The values
     * above 100 also record the path taken to reach the page, so back navigation and the bind
     * success handler know where to return.
     */
    private final int ENTRANCE_FROM_TOURIST_WEL = 0;
    private final int ENTRANCE_FROM_TOURIST_BIND = 1;
    private final int ENTRANCE_FROM_TOURIST_PAY = 2;
    private final int ENTRANCE_FROM_AUTHENTICATION = 3;

    /**
     * 101 means captcha reached from the bind form, 102 means bind form reached from the pay page,
     * and 103 means captcha reached from a bind form that was itself reached from the pay page.
     */
    private final int ENTRANCE_FROM_CAPTCHA_FROM_BIND = 101;
    private final int ENTRANCE_FROM_BIND_FROM_PAY = 102;
    private final int ENTRANCE_FROM_BIND_FROM_PAY_FROM_CAPTCHA = 103;

    /**
     * Starts at 0, which equals ENTRANCE_FROM_TOURIST_WEL. Until a show method runs, the activity
     * therefore acts as if the welcome page were showing.
     */
    private int currLayout;// 当前显示页面标识

    private EditText edit_username_bind;// 手机号码
    private EditText edit_captcha_bind;
    private EditText edit_password_bind;
    private Button bind_obtain;// 获取验证码

    private EditText editCaptcha;// 验证码
    private ImageView imgCaptcha;// 验证码图片
    private Button btnCaptcha;// 登录

    private CheckUtils.EditCountDownTimer edit_obtain_countDownTimer;
    private CheckBoxAgreeLayout checkBoxAgreeLayout_tourist_bind;
    private TextView textNameTourist, textTouriSwitch, textTouriEnter;
    private Button btn_tourist_wel_up;

    private TextView touristPayName;
    private Button touristPayUp, submit_bind;
    private ImageButton bind_usernameDel, bind_captchaDel, login_close,
            login_back;

    private Bundle mBundle;
    /**
     * Read only by onBackPressed, which refuses to go back while it equals
     * ENTRANCE_FROM_AUTHENTICATION. showTouristWel sets it to the welcome value.
     */
    private int entrance;// 入口标识
    /**
     * Key into ObraTixHelper.resultMap and lockMap, filled from the "CallingPid" extra in
     * onCreate. It also goes to the helper calls that open the login screen, so the next screen
     * answers the same caller.
     */
    private int callingpid;

    private ShowPopupWindowUtils mShowPopupWindowUtils;
    private TouristUserParceable mTouristUser;
    private TouristUserModel mTouristUserModel;

    private Context mContext = this;
    private View touristMainLayout, titleLayout, titleContentLayout,
            touristWelLayout, touristBindLayout, touristCaptchaLayout,
            touristPayLayout, authLayout;
    private TextView title;
    private Animation anim_to_left, anim_from_right;

    private View telCodeLayout;
    private TextView telCode;

    /**
     * Kept as fields rather than locals because the bind and login callbacks run after
     * doTouristBind returns. They still need the number and password that were entered at submit
     * time.
     */
    private String tel;
    private String pwd;

    /** Handler消息：显示图形验证码、显示绑定页面 **/
    private static final int SHOW_CAPTCHA = 1001;
    private static final int SHOW_TOURIST_BIND = 1002;

    // 判断是否显示授权
    private boolean isOpenAuth = false;

    /**
     * Created on the main thread as a field initializer, so handleMessage runs on the UI thread.
     * This lets the background work in doGetPhoneCaptcha switch pages by posting SHOW_CAPTCHA or
     * SHOW_TOURIST_BIND.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case SHOW_CAPTCHA:
                showCaptcha();
                break;
            case SHOW_TOURIST_BIND:
                showTouristBind();
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK singleton the activity closes at once, before any layout is set. No
        // result is written for the caller in that case.
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }
        setContentView(BSGameSDKR.layout.obratix_activity_tourist);
        touristMainLayout = findViewById(BSGameSDKR.id.obratix_touristMainLayout);

        mTouristUserModel = new TouristUserModel(mContext);
        titleLayout = findViewById(BSGameSDKR.id.obratix_titleLayout);
        titleContentLayout = findViewById(BSGameSDKR.id.obratix_titleContentLayout);
        touristWelLayout = findViewById(BSGameSDKR.id.obratix_touristWelLayout);
        touristBindLayout = findViewById(BSGameSDKR.id.obratix_touristBindLayout);
        touristCaptchaLayout = findViewById(BSGameSDKR.id.obratix_touristCaptchaLayout);
        touristPayLayout = findViewById(BSGameSDKR.id.obratix_touristPayLayout);
        authLayout = findViewById(BSGameSDKR.id.obratix_touristAuthLayout);

        telCodeLayout = findViewById(BSGameSDKR.id.obratix_tel_code_layout);
        telCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTelCode();
            }
        });
        telCode = (TextView) findViewById(BSGameSDKR.id.obratix_tel_code);

        login_close = (ImageButton) findViewById(BSGameSDKR.id.obratix_title_close);
        login_back = (ImageButton) findViewById(BSGameSDKR.id.obratix_title_back);
        title = (TextView) findViewById(BSGameSDKR.id.obratix_title_content);
        // Pages start with the title bar hidden. Each show method then sets the title bar, the
        // back button and the close button for its own page.
        login_close.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);

        isOpenAuth = BSAuthApiConifg.sharedConfig().isOpenAuth();

        mBundle = getIntent().getExtras();
        // All page setup and the listeners for back and close are inside this check. With no
        // extras, no page is made visible, and the title buttons have no click handlers.
        if (null != mBundle) {
            // "tourist" opens the welcome page with switch, enter and upgrade buttons.
            // "touristpay" opens the pay prompt. The views for the welcome page are only looked up
            // on the first branch.
            if (mBundle.getString("intent").equals("tourist")) {
                textTouriSwitch = (TextView) findViewById(BSGameSDKR.id.obratix_id_tourist_switch);
                textNameTourist = (TextView) findViewById(BSGameSDKR.id.obratix_tourist_name);
                textTouriEnter = (TextView) findViewById(BSGameSDKR.id.obratix_id_tourist_enter);
                btn_tourist_wel_up = (Button) findViewById(BSGameSDKR.id.obratix_id_tourist_wel_up);

                mTouristUser = mTouristUserModel.getTouristUserinfo();
                if (mTouristUser != null) {
                    // The display name is the nickname when it is non-empty, otherwise the uid as
                    // text. For example, an empty nickname with uid 12345 shows "12345".
                    String name = "";
                    if (!TextUtils.isEmpty(mTouristUser.nickname)) {
                        name = mTouristUser.nickname;
                    } else {
                        name = name + mTouristUser.uid;
                    }
                    textNameTourist.setText(name);
                }

                textTouriSwitch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Switching account logs the guest out and opens the login/register screen
                        // for the same calling pid. This activity then closes without writing a
                        // result itself.
                        ObraTixLoader.utils.loginout(mContext);

                        // 显示登录页面
                        ObraTixHelper helper = new ObraTixHelper((Activity) mContext);
                        helper.intentLogReg4Tourist(callingpid);
                        finish();
                    }
                });
                textTouriEnter.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // "Enter" reuses back handling. On the welcome page currLayout is 0, so
                        // onBackPressed falls to its last branch and returns the guest login JSON
                        // to the caller.
                        onBackPressed();
                    }
                });

                btn_tourist_wel_up.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showTouristBind();
                    }
                });
                showTouristWel();

            } else if (mBundle.getString("intent").equals("touristpay")) {
                showTouristPay();
            }

            // Copies app settings from the extras into static CoreModel fields, which other SDK
            // code reads. One example is the CollectApi constructor used when login fails in
            // doTouristBind. Any exception here is only logged, and the values already set before
            // the failure stay set.
            try {
                CoreModel.appId = mBundle.getString("appId");
                CoreModel.channel = mBundle.getString("channel");
                CoreModel.serverId = mBundle.getString("serverId");
                CoreModel.merchantId = mBundle.getString("merchantId");
                CoreModel.key = mBundle.getString("key");
                CoreModel.appKey = mBundle.getString("appKey");
                callingpid = mBundle.getInt("CallingPid");
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            login_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // The close button goes through onFinishing. That method only reports a cancel and
            // closes while a pay-related page is current.
            login_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinishing();
                }
            });
        }
    }

    /**
     * Builds a "+<country id>" string for each entry in AreaDefault.mCountries and shows them in a
     * popup anchored on the root layout. The chosen string is written into telCode, and
     * doGetPhoneCaptcha and doTouristBind later parse it back by removing the "+".
     */
    private void showTelCode() {
        PopLayoutHelper mPopLayoutHelper = new PopLayoutHelper(this);
        List<String> dataList = new ArrayList<String>();
        for (Country country : AreaDefault.mCountries) {
            dataList.add("+" + country.getCountry_id());
        }
        mPopLayoutHelper.setData(new SimpleAdapter(dataList, this),
                new PopLayoutHelper.SelectCallBack() {
                    @Override
                    public void onCallBack(Object bean, int index) {
                        telCode.setText((String) bean);
                    }
                });
        // The root layout gets the popup background drawable before the popup is shown over it.
        View rootView = findViewById(BSGameSDKR.id.obratix_tel_code_root_layout);
        rootView.setBackgroundResource(BSGameSDKR.drawable.obratix_pop_tel_code_root_layout_layerlist);
        mPopLayoutHelper.showPopLayout(rootView, null);
    }

    private void showTouristPay() {
        // touristPayName stays null until the first call, so the lookups, the nickname text and
        // the upgrade listener are set only once. Later calls only switch the visible pages.
        if (null == touristPayName) {
            touristPayName = (TextView) findViewById(BSGameSDKR.id.obratix_tourist_pay_name);
            touristPayUp = (Button) findViewById(BSGameSDKR.id.obratix_id_tourist_pay_up);

            mTouristUser = mTouristUserModel.getTouristUserinfo();
            // Uses the same nickname-or-uid fallback as the welcome page.
            String nick = "";
            if (!TextUtils.isEmpty(mTouristUser.nickname)) {
                nick = mTouristUser.nickname;
            } else {
                nick = String.valueOf(mTouristUser.uid);
            }
            touristPayName.setText(nick);

            touristPayUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTouristBind();
                }
            });

        }
        // The pay page has no page before it, so the back button is hidden and only close is
        // offered. Close or back from here returns the pay-cancel result.
        touristPayLayout.setVisibility(View.VISIBLE);
        currLayout = ENTRANCE_FROM_TOURIST_PAY;

        title.setText("");
        login_back.setVisibility(View.GONE);
        login_close.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        titleContentLayout.setVisibility(View.GONE);
        touristCaptchaLayout.setVisibility(View.GONE);
        touristBindLayout.setVisibility(View.GONE);
        touristWelLayout.setVisibility(View.GONE);
    }

    private CollectApi collectApi;

    /**
     * Shows the bind form. On the first call it wires the form, using a null edit_username_bind as
     * the flag that wiring has not happened. It then picks a slide animation from the page it came
     * from. Finally it sets currLayout to 1 on the welcome path or 102 on the pay path, so later
     * steps still know which path is active.
     */
    private void showTouristBind() {
        touristBindLayout.setVisibility(View.VISIBLE);

        if (edit_username_bind == null) {
            edit_username_bind = (EditText) findViewById(BSGameSDKR.id.obratix_edit_username_bind);
            edit_captcha_bind = (EditText) findViewById(BSGameSDKR.id.obratix_edit_captcha_bind);
            edit_password_bind = (EditText) findViewById(BSGameSDKR.id.obratix_edit_password_bind);

            bind_usernameDel = (ImageButton) findViewById(BSGameSDKR.id.obratix_bind_usernameDel);
            bind_captchaDel = (ImageButton) findViewById(BSGameSDKR.id.obratix_bind_captchaDel);

            checkBoxAgreeLayout_tourist_bind = (CheckBoxAgreeLayout) findViewById(BSGameSDKR.id.obratix_id_checkboxAgreeLayout_tourist_bind);
            submit_bind = (Button) findViewById(BSGameSDKR.id.obratix_Submit_bind);
            bind_obtain = (Button) findViewById(BSGameSDKR.id.obratix_id_bind_obtain);

            // The CheckUtils listeners show or hide the small clear button next to each field,
            // depending on touch, focus and text changes.
            edit_username_bind
                    .setOnTouchListener(new CheckUtils.EditDel_OnTouchListener(
                            edit_username_bind, bind_usernameDel));
            edit_username_bind
                    .setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(
                            bind_usernameDel));
            edit_username_bind.addTextChangedListener(new CheckUtils.Edit_TextWatcher(
                    bind_usernameDel));
            edit_captcha_bind
                    .setOnTouchListener(new CheckUtils.EditDel_OnTouchListener(
                            edit_captcha_bind, bind_captchaDel));
            edit_captcha_bind
                    .setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(
                            bind_captchaDel));
            edit_captcha_bind.addTextChangedListener(new CheckUtils.Edit_TextWatcher(
                    bind_captchaDel));
            // When the password field loses focus, both clear buttons are hidden, so they do not
            // stay visible beside fields the user has left.
            edit_password_bind
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                bind_usernameDel.setVisibility(View.GONE);
                                bind_captchaDel.setVisibility(View.GONE);
                            }
                        }
                    });
            bind_usernameDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit_username_bind.setText("");
                }
            });
            bind_captchaDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit_captcha_bind.setText("");
                }
            });
            checkBoxAgreeLayout_tourist_bind
                    .setButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAgreement();
                        }
                    });
            // The submit button sends the bind request only if CheckUtils.checkFormReg accepts the
            // phone, code and password and the agreement box is checked.
            submit_bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CheckUtils
                            .checkFormReg(
                                    mContext,
                                    edit_username_bind,
                                    edit_captcha_bind,
                                    edit_password_bind,
                                    checkBoxAgreeLayout_tourist_bind.isChecked())) {
                        doTouristBind();
                    }
                }
            });
            // Attached to the obtain button. It is started from doGetPhoneCaptcha only after an
            // SMS request succeeds, and it is cancelled in onDestroy.
            edit_obtain_countDownTimer = new CheckUtils.EditCountDownTimer(
                    bind_obtain);
            bind_obtain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Requests an SMS code with an empty picture captcha. The button stays
                    // unclickable until onPostExecute re-enables it, so repeated taps cannot start
                    // overlapping requests.
                    if (CheckUtils.checkFormTel(mContext,
                            edit_username_bind)) {
                        doGetPhoneCaptcha(edit_username_bind, "", "");
                        bind_obtain.setClickable(false);
                    }

                }
            });
        }

        // Coming from the welcome page, both views slide left. Coming back from the captcha page
        // or from the pay page, they slide right.
        if (currLayout == ENTRANCE_FROM_TOURIST_WEL) {
            anim_to_left = AnimationUtils.loadAnimation(this,
                    BSGameSDKR.anim.obratix_to_left);
            anim_from_right = AnimationUtils.loadAnimation(this,
                    BSGameSDKR.anim.obratix_from_right);

            touristWelLayout.setAnimation(anim_to_left);
            touristBindLayout.setAnimation(anim_from_right);

            anim_to_left.start();
            anim_from_right.start();

            login_close.setVisibility(View.GONE);
            login_back.setVisibility(View.VISIBLE);
            currLayout = ENTRANCE_FROM_TOURIST_BIND;
        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_BIND) {
            anim_to_left = AnimationUtils.loadAnimation(this,
                    BSGameSDKR.anim.obratix_from_left);
            anim_from_right = AnimationUtils.loadAnimation(this,
                    BSGameSDKR.anim.obratix_to_right);

            touristBindLayout.setAnimation(anim_to_left);
            touristCaptchaLayout.setAnimation(anim_from_right);

            anim_to_left.start();
            anim_from_right.start();

            login_close.setVisibility(View.GONE);
            login_back.setVisibility(View.VISIBLE);
            currLayout = ENTRANCE_FROM_TOURIST_BIND;
        } else if (currLayout == ENTRANCE_FROM_BIND_FROM_PAY_FROM_CAPTCHA) {
            anim_to_left = AnimationUtils.loadAnimation(this,
                    BSGameSDKR.anim.obratix_from_left);
            anim_from_right = AnimationUtils.loadAnimation(this,
                    BSGameSDKR.anim.obratix_to_right);

            touristBindLayout.setAnimation(anim_to_left);
            touristCaptchaLayout.setAnimation(anim_from_right);

            anim_to_left.start();
            anim_from_right.start();

            login_close.setVisibility(View.VISIBLE);
            login_back.setVisibility(View.GONE);
            currLayout = ENTRANCE_FROM_BIND_FROM_PAY;
        } else if (currLayout == ENTRANCE_FROM_TOURIST_PAY) {
            anim_to_left = AnimationUtils.loadAnimation(this,
                    BSGameSDKR.anim.obratix_from_left);
            anim_from_right = AnimationUtils.loadAnimation(this,
                    BSGameSDKR.anim.obratix_to_right);

            touristBindLayout.setAnimation(anim_to_left);
            touristPayLayout.setAnimation(anim_from_right);

            currLayout = ENTRANCE_FROM_BIND_FROM_PAY;

            login_close.setVisibility(View.VISIBLE);
            login_back.setVisibility(View.GONE);
        }

        // These steps run for every entry: the upgrade title is shown and the other three pages
        // are hidden.
        title.setText(BSGameSDKR.string.obratix_upgrade);
        titleLayout.setVisibility(View.VISIBLE);
        titleContentLayout.setVisibility(View.VISIBLE);
        touristWelLayout.setVisibility(View.GONE);
        touristCaptchaLayout.setVisibility(View.GONE);
        touristPayLayout.setVisibility(View.GONE);

        // The code and password fields are cleared each time the form is shown, while the phone
        // number is kept. A code typed before a detour to the captcha page is therefore not
        // reused.
        edit_captcha_bind.setText("");
        edit_password_bind.setText("");
    }

    /**
     * Shows the welcome page. It sets both entrance and currLayout to the welcome value, which
     * makes back or "enter" return the guest login result.
     */
    private void showTouristWel() {
        touristWelLayout.setVisibility(View.VISIBLE);

        // The slide animation runs only when coming back from the bind form. The first display
        // from onCreate appears without animation.
        if (currLayout == ENTRANCE_FROM_TOURIST_BIND) {
            anim_to_left = AnimationUtils.loadAnimation(this,
                    BSGameSDKR.anim.obratix_from_left);
            anim_from_right = AnimationUtils.loadAnimation(this,
                    BSGameSDKR.anim.obratix_to_right);

            touristWelLayout.setAnimation(anim_to_left);
            touristBindLayout.setAnimation(anim_from_right);

            anim_to_left.start();
            anim_from_right.start();
        }

        titleLayout.setVisibility(View.GONE);
        touristBindLayout.setVisibility(View.GONE);
        touristCaptchaLayout.setVisibility(View.GONE);
        touristPayLayout.setVisibility(View.GONE);

        login_close.setVisibility(View.GONE);
        login_back.setVisibility(View.VISIBLE);
        entrance = ENTRANCE_FROM_TOURIST_WEL;
        currLayout = ENTRANCE_FROM_TOURIST_WEL;
    }

    /**
     * On the first call, wires the captcha views. If the captcha page is already visible, meaning
     * the server asked for a captcha again, it only clears the input and loads a new picture.
     * Otherwise it shows the page, triggers the first image load and records the path.
     */
    private void showCaptcha() {

        if (editCaptcha == null) {
            editCaptcha = (EditText) findViewById(BSGameSDKR.id.obratix_captcha_edit);
            imgCaptcha = (ImageView) findViewById(BSGameSDKR.id.obratix_captcha_img);
            btnCaptcha = (Button) findViewById(BSGameSDKR.id.obratix_captcha_login);

            // Tapping the image loads a new picture through doGetCaptcha. NoDoubleClick wraps the
            // listener, and the click method receives the tap.
            imgCaptcha.setOnClickListener(new CheckUtils.NoDoubleClick() {
                @Override
                public void click(View v) {
                    doGetCaptcha(imgCaptcha);
                }
            });
            btnCaptcha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String captcha = editCaptcha.getText().toString();
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtil
                                .showCustomToast(mContext,
                                        BSGameSDKR.string.obratix_please_input_verification_code);
                    } else {
                        // The typed code is uppercased with the default locale before it is sent.
                        // The progress dialog shown here is dismissed in onPostExecute of
                        // doGetPhoneCaptcha.
                        String captcha_u = captcha.toUpperCase(Locale
                                .getDefault());
                        LogUtils.d("captcha", captcha_u);
                        DialogUtil.showProgress(mContext, null,
                                BSGameSDKR.string.obratix_loading, true, false);
                        // Repeats the SMS request for the phone number on the bind form, this time
                        // with the picture captcha attached.
                        doGetPhoneCaptcha(edit_username_bind, captcha_u, "");
                    }
                }
            });
        }

        editCaptcha.setText("");
        if (touristCaptchaLayout.getVisibility() == View.VISIBLE) {
            doGetCaptcha(imgCaptcha);
        } else {
            touristCaptchaLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            titleContentLayout.setVisibility(View.VISIBLE);
            // A white placeholder is set first. performClick then runs the image listener, which
            // requests the first picture.
            imgCaptcha.setImageDrawable(new ColorDrawable(Color.WHITE));
            title.setText(BSGameSDKR.string.obratix_verification);
            imgCaptcha.performClick();

            anim_to_left = AnimationUtils.loadAnimation(this,
                    BSGameSDKR.anim.obratix_to_left);
            anim_from_right = AnimationUtils.loadAnimation(this,
                    BSGameSDKR.anim.obratix_from_right);

            touristCaptchaLayout.setAnimation(anim_from_right);
            touristBindLayout.setAnimation(anim_to_left);

            // Records how the captcha page was reached: 1 becomes 101 and 102 becomes 103. Any
            // other value is left unchanged.
            if (currLayout == ENTRANCE_FROM_TOURIST_BIND) {
                currLayout = ENTRANCE_FROM_CAPTCHA_FROM_BIND;
            } else if (currLayout == ENTRANCE_FROM_BIND_FROM_PAY) {
                currLayout = ENTRANCE_FROM_BIND_FROM_PAY_FROM_CAPTCHA;
            }

            anim_to_left.start();
            anim_from_right.start();

            touristBindLayout.setVisibility(View.GONE);
            touristPayLayout.setVisibility(View.GONE);
            login_close.setVisibility(View.GONE);
            login_back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the phone number and the country id on the calling thread, then sends the SMS request
     * on ObraTixLoader.httpExecutorService. On success it toasts, posts SHOW_TOURIST_BIND and
     * starts the countdown. Error -105 posts SHOW_CAPTCHA. Any other error toasts a failure
     * message.
     */
    protected void doGetPhoneCaptcha(final TextView edit, final String captcha,
                                     final String reset_pwd) {
        final String tel = edit.getText().toString().trim();
        // The selected telCode text must be "+" followed by digits, as built in showTelCode. For
        // example, "+44" becomes 44, which AreaDefault.getId maps to the id that is sent.
        final String country_id = String
                .valueOf(AreaDefault.getId(Integer.parseInt(telCode.getText()
                        .toString().replace("+", ""))));
        new AsyncTask<String, String, String>() {
            protected String doInBackground(String... params) {
                try {
                    ObraTixLoader.authApi.callPhoneCaptcha(mContext, tel, country_id, captcha, reset_pwd);
                    publishProgress(getResources().getString(
                            BSGameSDKR.string.obratix_already_send_verification_code));
                    // 短信验证码发送成功后显示绑定页面
                    Message message = new Message();
                    // Posting SHOW_TOURIST_BIND after a successful send also takes the user back
                    // from the captcha page to the bind form. currLayout then changes from 101 to
                    // 1, or from 103 to 102.
                    message.what = SHOW_TOURIST_BIND;
                    mHandler.sendMessage(message);
                    // The countdown starts only when the field passed in is the bind form's phone
                    // field.
                    if (edit == edit_username_bind
                            && edit_obtain_countDownTimer != null)
                        edit_obtain_countDownTimer.start();
                } catch (ObraTixExceptionCode e) {
                    // This error code leads to the picture-captcha page, and the SMS request is
                    // repeated from there with the typed captcha.
                    if (e.mCode == -105) {
                        Message message = new Message();
                        message.what = SHOW_CAPTCHA;
                        mHandler.sendMessage(message);
                    } else {
                        int result = e.mCode;
                        String errorMsg = e.getMessage();
                        // For code -1 the exception's own message is kept. Any other code is
                        // looked up with ObraTixExceptionCode.getErrorMessage and appended to the
                        // failure text.
                        if (e.mCode != -1)
                            errorMsg = ObraTixExceptionCode
                                    .getErrorMessage(result);
                        publishProgress(getResources().getString(
                                BSGameSDKR.string.obratix_get_captcha_failed)
                                + errorMsg);
                    }
                }
                return null;
            }

            // Runs on the main thread and shows the first published string as a long toast. It is
            // used for both the sent notice and the failure text.
            protected void onProgressUpdate(String... values) {
                if (values == null) {
                    return;
                }
                ToastUtil.showCustomToastLong(mContext, values[0]);
            }

            // Runs after every attempt, whether it succeeded or failed. It dismisses any progress
            // dialog and makes the obtain button clickable again.
            protected void onPostExecute(String result) {
                DialogUtil.dismissDialog();
                bind_obtain.setClickable(true);
            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService, new String[0]);
    }

    /**
     * Sends the phone number, country id, SMS code, password and the stored guest access token
     * through apiHelper. On success it clears the stored guest data, then branches on currLayout:
     * 1 opens login and 102 logs in and continues to payment.
     */
    private void doTouristBind() {
        tel = edit_username_bind.getText().toString().trim();
        String country_id = String
                .valueOf(AreaDefault.getId(Integer.parseInt(telCode.getText()
                        .toString().replace("+", ""))));
        String captcha = edit_captcha_bind.getText().toString().trim();
        String accessToken = mTouristUser.access_token;
        pwd = edit_password_bind.getText().toString().trim();
        ObraTixLoader.apiHelper.doTouristBind(tel, country_id, captcha, accessToken, pwd,
                new SimpleTaskCallBackListener(mContext) {
                    public void onSuccess(Bundle data) {
                        // 清空保存的游客数据
                        ObraTixLoader.userDAO.clearAllTouristInfo();
                        mTouristUserModel.clearTouristBackupData();// 清除备份的游客数据
                        // Welcome path: records a successful registration, toasts, and opens the
                        // login screen prefilled with the new number and password for the same
                        // calling pid. This activity then closes.
                        if (currLayout == ENTRANCE_FROM_TOURIST_BIND) {
                            // 采集 用户注册
                            collectApi = new CollectApi(
                                    mContext);
                            collectApi.reg(0, tel, 0);

                            ToastUtil.showCustomToast(mContext,
                                    BSGameSDKR.string.obratix_upgrade_success);
                            // 跳转登录页面
                            ObraTixHelper helper = new ObraTixHelper(
                                    (Activity) mContext);
                            helper.intentLogReg4BindSuccess(callingpid, tel, pwd);
                            finish();
                        } else if (currLayout == ENTRANCE_FROM_BIND_FROM_PAY) {
                            // 登录绑定后的账号
                            ObraTixLoader.apiHelper.doLogin(
                                    tel,
                                    pwd,
                                    "",
                                    "",
                                    new SimpleTaskCallBackListener(mContext) {

                                        public void onSuccess(Bundle data) {

                                            ObraTixAuth mAuth = (ObraTixAuth) data.getParcelable("auth");
                                            // If the response carries no "auth" parcelable, the
                                            // callback returns and the activity stays open on the
                                            // bind form.
                                            if (mAuth == null) {
                                                return;
                                            }

                                            // 登陆成功就可以调用支付方法
                                            // 保存用户信息到数据库
                                            ObraTixLoader.userDAO.saveUserInfo(mAuth, tel, pwd);
                                            UserParcelable user = new UserParcelable();
                                            user.username = tel;
                                            user.password = pwd;
                                            ObraTixLoader.userDAO.saveUserCacheWithUname(user, mAuth);
                                            // 跳转支付入口
                                            PayHelper.intentPayment4Tourist(TouristActivity.this, mBundle);
                                            finish();
                                        }

                                        @Override
                                        public void onFailed(Bundle data) {
                                            // A failed login after binding toasts the re-login
                                            // text with the code appended, then records the failed
                                            // login. onFinishing then returns the pay-cancel
                                            // result, because currLayout is still 102.
                                            int e_code = data.getInt("e_code",
                                                    -1);
                                            data.getString("message");

                                            String msg = getResources()
                                                    .getString(
                                                            BSGameSDKR.string.obratix_exit_game_login_again)
                                                    + e_code;

                                            ToastUtil.showCustomToast(mContext,
                                                    msg);
                                            collectApi = new CollectApi(
                                                    mContext,
                                                    CoreModel.serverId,
                                                    CoreModel.merchantId,
                                                    CoreModel.appId,
                                                    "",
                                                    CoreModel.type,
                                                    CoreModel.app_ver,
                                                    CoreModel.channel,
                                                    CoreModel.platform);
                                            collectApi
                                                    .login(1, tel, 0, e_code);
                                            onFinishing();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFailed(Bundle data) {
                        // 采集注册
                        int completed = data.getInt("e_code", -1);
                        String error = data.getString("message");
                        ToastUtil.showCustomToast(mContext, error);
                        collectApi = new CollectApi(mContext);
                        collectApi.reg(1, tel, completed);

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // While entrance marks authentication, back is refused and only a toast is shown.
        if (entrance == ENTRANCE_FROM_AUTHENTICATION) {
            ToastUtil.showCustomToast(mContext,
                    BSGameSDKR.string.obratix_pelase_authorization_first);
            return;
        }
        // Back maps each state to the previous page: bind goes to welcome, and either captcha
        // state goes to the bind form. The pay states end through onFinishing. Any other state,
        // such as the welcome page, returns the guest login result.
        if (currLayout == ENTRANCE_FROM_TOURIST_BIND) {
            showTouristWel();
        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_BIND
                || currLayout == ENTRANCE_FROM_BIND_FROM_PAY_FROM_CAPTCHA) {
            showTouristBind();
        } else if (currLayout == ENTRANCE_FROM_BIND_FROM_PAY
                || currLayout == ENTRANCE_FROM_TOURIST_PAY) {
            onFinishing();
        } else {

            // Builds the guest login result from the stored guest user, with result "1". The
            // nickname-or-uid text fills both username and nickname. finishing then hands the JSON
            // back and closes.
            mTouristUser = mTouristUserModel.getTouristUserinfo();

            // 返回游客登录结果
            JSONObject object = new JSONObject();
            String str_uid = String.valueOf(mTouristUser.uid);
            String str_access_token = mTouristUser.access_token;
            String str_expires_in = String.valueOf(mTouristUser.expire_in);
            String str_refresh_token = mTouristUser.access_token;
            String str_userNick = "";
            if (!TextUtils.isEmpty(mTouristUser.nickname)) {
                str_userNick = mTouristUser.nickname;
            } else {
                str_userNick = str_userNick + mTouristUser.uid;
            }

            try {
                object.put("result", "1");
                object.put("uid", str_uid);
                object.put("username", str_userNick);
                object.put("nickname", str_userNick);
                object.put("access_token", str_access_token);
                object.put("expire_times", str_expires_in);
                object.put("refresh_token", str_refresh_token);
            } catch (JSONException e) {
                LogUtils.printExceptionStackTrace(e);
            }
            finishing(object);

        }
    }

    /**
     * In either pay state, reports result -1 with the pay-cancel message and error_code 6003, then
     * closes. In any other state the call has no effect, so close does nothing there.
     */
    private void onFinishing() {
        if (currLayout == ENTRANCE_FROM_BIND_FROM_PAY
                || currLayout == ENTRANCE_FROM_TOURIST_PAY) {
            JSONObject json = new JSONObject();
            try {
                json.put("result", -1);
                json.put(
                        "error_msg",
                        getResources().getString(
                                BSGameSDKR.string.obratix_user_pay_cancel));
                json.put("error_code", 6003);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            finishing(json);
        }
    }

    /**
     * Stores the JSON string under callingpid before notifying, so a woken thread finds its
     * result; a null json skips storing. Any exception from the lock step, including a missing
     * lock that makes synchronized throw, is caught and printed. finish runs in every case.
     */
    protected void finishing(JSONObject json) {
        if (null != json)
            ObraTixHelper.resultMap.put(callingpid, json.toString());

        try {
            Integer obj = ObraTixHelper.lockMap.get(callingpid);
            synchronized (obj) {
                obj.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

    /**
     * Adapter for the country-code popup. It holds the "+id" strings from showTelCode, and
     * PopLayoutHelper reads them through getDataList and getCount.
     */
    public static class SimpleAdapter extends PopLayoutHelper.PopLayoutAdapter {

        private List<String> dataList = new ArrayList<String>();
        private Context mContext;

        public SimpleAdapter(List<String> data, Context ctx) {
            this.dataList = data;
            this.mContext = ctx;
        }

        @Override
        protected List<String> getDataList() {
            return dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and sets its text from the list entry at that position.
            View rootView = View.inflate(mContext,
                    BSGameSDKR.layout.obratix_pop_tel_code_item, null);

            TextView content = (TextView) rootView.findViewById(BSGameSDKR.id.obratix_pop_tel_code_item_content);
            content.setText(dataList.get(position));

            // Only the final row gets the last-item background. For example, with 5 entries the
            // row at position 4 matches.
            if (dataList.size() == position + 1) {
                LinearLayout contentLayout = (LinearLayout) rootView.findViewById(BSGameSDKR.id.obratix_pop_tel_code_item_layout);
                contentLayout
                        .setBackgroundResource(BSGameSDKR.drawable.obratix_pop_tel_code_item_last_selctor);
            }

            return rootView;
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses any open progress dialog and drops pending handler messages, so a late
        // SHOW_CAPTCHA or SHOW_TOURIST_BIND cannot switch pages after destruction. It also cancels
        // the countdown timer.
        DialogUtil.dismissDialog();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (edit_obtain_countDownTimer != null) {
            edit_obtain_countDownTimer.cancel();
            edit_obtain_countDownTimer = null;
        }
        super.onDestroy();
    }
}
