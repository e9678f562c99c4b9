/*
 * Holds the account-session, input-validation, display-unit and license-flag helpers behind
 * IUtils. Login checks come in pairs: the Context overload loads the stored record through
 * UserModel or TouristUserModel and hands it to the record overload, which compares expiry fields
 * with BSAuthApiConifg.getSystemTime(). Logging out rewrites the stored records rather than
 * deleting them, so later checks read the rewritten fields. License flags and the agreement switch
 * share one private SharedPreferences file. The static application context stays null until
 * initApplicationContext has been called.
 */
package com.obratix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.obratix.android.activity.LicenseAgreementActivity;
import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.dynamic.IUtils;
import com.obratix.android.login.LoginConstant;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils implements IUtils {

    /**
     * Status codes returned by checkLoginedStatus and checkTouristLoginedStatus. They are static
     * but not final, so any caller can reassign them and change what both methods return.
     */
    public static int IS_IN_EXPIRE = 1001;// 未过期
    public static int IS_EXPIRE_TO_LONGEXPIRE = 1002;// 过期未过长期有效期
    public static int IS_OUT_LONGEXPIRE = 1003;// 过长期有效期

    public static int IS_NO_ACCESSKEY = 1004;// 没有登陆

    public final static String phoneRegEx = "^((1[3,5,8][0-9])|(14[5,7]))\\d{8}";
    /**
     * There is no ^ anchor, but matches() requires the whole input to match, so any 4 to 8
     * characters other than line terminators pass: "ab12" passes and "abc" fails.
     */
    public final static String captchaEx = ".{4,8}$";
    /**
     * Under matches() this accepts 8 to 11 digits and nothing else: "12345678" passes and
     * "1234567" fails.
     */
    public final static String phoneEx = "\\d{8,11}$";
    public final static String emailRegEx = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

    /**
     * Same 8 to 11 digit range as phoneEx, with explicit anchors that matches() makes redundant.
     */
    public final static String QQRegEx = "^\\d{8,11}$";
    /**
     * The whole input must be 6 to 31 characters long: a 32-character password fails.
     */
    public final static String passwordRegEx = ".{6,31}";
    public final static String fgoUserRegEx = ".{3,20}";

    /**
     * Holds the application context rather than the caller's context, so this static reference
     * does not keep an activity alive. It stays null until initApplicationContext runs.
     */
    private static Context mContext;

    public static void initApplicationContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    @Override
    public UserParcelable getUserParcelable(Context mContext) {
        UserParcelable userParcelable = new UserParcelable();
        UserModel userModel = new UserModel(mContext);
        {
            try {
                String uid = userModel.get("uid");
                String nickname = userModel.get("nickname");
                if (uid == null || uid.equals("") || TextUtils.isEmpty(nickname)) {
                    return null;
                }
                userParcelable.uid = uid;
                userParcelable.username = userModel.get("username");
                userParcelable.nickname = userModel.get("nickname");
                // Long.valueOf throws NumberFormatException for missing or non-numeric text, which
                // lands in the catch below. expire_in is read from the "expire_times" key.
                userParcelable.last_login_time = Long.valueOf(userModel
                        .get("last_login_time"));
                userParcelable.expire_in = Long.valueOf(userModel
                        .get("expire_times"));
                userParcelable.avatar = userModel.get("avatar");
                userParcelable.s_avatar = userModel.get("s_avatar");
                userParcelable.original_password = userModel
                        .get("original_password");
                userParcelable.password = userModel.get("password");
                userParcelable.access_token = userModel.get("access_token");
                userParcelable.refresh_token = userModel.get("refresh_token");
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
                userParcelable = null;
            }
        }
        return userParcelable;
    }

    /**
     * CallingPid is always added, and a bundle is created when none is passed, so the target
     * activity can always read the extra. A bundle passed by the caller is modified in place.
     */
    public void startActivity(Context mContext, Class<?> clazz,
                              int CallingPid, Bundle bundle) {
        Intent intent = new Intent(mContext, clazz);
        if (bundle == null) bundle = new Bundle();
        bundle.putInt("CallingPid", CallingPid);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public boolean isConnectingToInternet(Context mContext) {
        // Returns true as soon as any network reports CONNECTED. A missing service or a null array
        // gives false.
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean checkAccountQQ(String inputText) {
        Pattern p = Pattern.compile(QQRegEx);
        Matcher m = p.matcher(inputText);
        return m.matches();
    }

    @Override
    public boolean checkPassword(String inputText) {
        Pattern p = Pattern.compile(passwordRegEx);
        Matcher m = p.matcher(inputText);
        return m.matches();
    }

    @Override
    public boolean checkPhone(String inputText) {
        Pattern p = Pattern.compile(phoneEx);
        Matcher m = p.matcher(inputText);
        return m.matches();
    }

    @Override
    public boolean checkForeignPhone(String inputText) {
        // Only the length is checked, so any characters pass, and so does the empty string.
        return inputText.length() <= 11;// 海外手机号只做长度检查
    }

    @Override
    public boolean checkIsLogined(UserParcelable userParcelable) {
        if (userParcelable == null)
            return false;
        if (TextUtils.equals("0", userParcelable.uid))
            return false;
        LogUtils.d("cur:" + BSAuthApiConifg.getSystemTime() + " last:"
                + userParcelable.last_login_time + " exp:"
                + userParcelable.expire_in + " token:"
                + (userParcelable.access_token != null));
        if (userParcelable.access_token != null) {
            if (userParcelable.platform != 0) {
                return true;
            }
            if (BSAuthApiConifg.getSystemTime() < userParcelable.expire_in) {
                LogUtils.d("current:" + BSAuthApiConifg.getSystemTime()
                        + "expire_times" + userParcelable.expire_in);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean checkIsLogined(Context context) {
        boolean isLogin = false;
        try {
            isLogin = checkIsLogined(new UserModel(context).getUserinfo());
        } catch (Exception e) {
            isLogin = false;
        }
        return isLogin;
    }

    @Override
    public boolean checkIsTouristLogined(Context context) {
        boolean isTouristLogin = false;
        try {
            isTouristLogin = checkIsTouristLogined(new TouristUserModel(
                    context).getTouristUserinfo());
        } catch (Exception e) {
            isTouristLogin = false;
        }
        return isTouristLogin;
    }

    @Override
    public boolean checkIsTouristLogined(TouristUserParceable touristUserParcelable) {
        if (touristUserParcelable == null)
            return false;
        if (TextUtils.isEmpty(touristUserParcelable.access_token)
                || TextUtils.isEmpty(String.valueOf(touristUserParcelable.uid))) {
            return false;
        }
        if (!touristUserParcelable.is_login) {
            return false;
        }
        return checkIsTouristReToken(touristUserParcelable);
    }

    @Override
    public boolean checkIsTouristReToken(Context context) {
        boolean isTouristLogin = false;
        try {
            isTouristLogin = checkIsTouristReToken(new TouristUserModel(
                    context).getTouristUserinfo());
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            isTouristLogin = false;
        }
        return isTouristLogin;
    }

    @Override
    public boolean checkIsTouristReToken(TouristUserParceable touristUserParcelable) {
        if (touristUserParcelable == null)
            return false;
        if (touristUserParcelable.uid == 0)
            return false;
        if (touristUserParcelable.access_token != null) {
            if (BSAuthApiConifg.getSystemTime() < touristUserParcelable.expire_in) {
                LogUtils.d("current:" + BSAuthApiConifg.getSystemTime()
                        + "expire_times" + touristUserParcelable.expire_in);
                return true;
            }
        }
        return false;
    }

    @Override
    public int checkLoginedStatus(Context context) {
        UserModel userModel = new UserModel(context);
        UserParcelable userParcelable = userModel.getUserinfo();
        if (userParcelable.platform == 0) {
            if (userParcelable != null
                    && !TextUtils.isEmpty(userParcelable.access_token)
                    && !TextUtils.equals(userParcelable.uid, "0")) {
                if (BSAuthApiConifg.getSystemTime() < userParcelable.expire_in)
                    return IS_IN_EXPIRE;
                else if (BSAuthApiConifg.getSystemTime() < userParcelable.long_expire_in
                        && BSAuthApiConifg.getSystemTime() > userParcelable.expire_in)
                    return IS_EXPIRE_TO_LONGEXPIRE;
                else if (BSAuthApiConifg.getSystemTime() > userParcelable.long_expire_in)
                    return IS_OUT_LONGEXPIRE;
                else
                    return IS_NO_ACCESSKEY;
            } else
                return IS_NO_ACCESSKEY;
        } else {
            return IS_IN_EXPIRE;
        }
    }

    @Override
    public int checkTouristLoginedStatus(Context context) {
        TouristUserModel userModel = new TouristUserModel(context);
        TouristUserParceable touristUserParcelable = userModel.getTouristUserinfo();
        if (touristUserParcelable != null
                && !TextUtils.isEmpty(touristUserParcelable.access_token)
                && touristUserParcelable.uid != 0) {
            if (BSAuthApiConifg.getSystemTime() < touristUserParcelable.expire_in)
                return IS_IN_EXPIRE;
            else if (BSAuthApiConifg.getSystemTime() < touristUserParcelable.long_expire_in
                    && BSAuthApiConifg.getSystemTime() > touristUserParcelable.expire_in)
                return IS_EXPIRE_TO_LONGEXPIRE;
            else if (BSAuthApiConifg.getSystemTime() > touristUserParcelable.long_expire_in)
                return IS_OUT_LONGEXPIRE;
            else
                return IS_NO_ACCESSKEY;
        } else
            return IS_NO_ACCESSKEY;
    }

    @Override
    public void loginout(Context context) {
        loginoutUser(context);
        loginoutTourist(context);
    }

    @Override
    public void loginoutUser(Context context) {
        UserParcelable userParcelable;
        UserModel userModel = new UserModel(context);
        UserParcelable newparcelable;
        UserParcelable oldparcelable = userModel.getUserinfo();
        int oldPlatform = oldparcelable.platform;
        if (oldparcelable.platform == 0) {
            String username = oldparcelable.username;
            String uid = String.valueOf(oldparcelable.uid);
            // Boolean.parseBoolean gives true only for "true" in any letter case. Anything else,
            // null included, gives false.
            boolean remember = Boolean.parseBoolean(String
                    .valueOf(oldparcelable.remember_passwrod));
            String password = oldparcelable.password;
            userParcelable = new UserParcelable();
            newparcelable = (UserParcelable) userParcelable;
            newparcelable.original_password = String.valueOf(remember);
            newparcelable.original_password = password;
            newparcelable.password = password;
            newparcelable.remember_passwrod = String.valueOf(remember);
            if (username != null && !username.equals("")) {
                newparcelable.username = username;
            }
        } else {
            userParcelable = new UserParcelable();
            newparcelable = (UserParcelable) userParcelable;
        }
        // The platform is kept in both branches, so checkLoginedStatus still takes the same
        // platform path after logout.
        newparcelable.platform = oldPlatform;
        new UserModel(context).putUserinfo(userParcelable);
    }

    @Override
    public void loginoutTourist(Context context) {
        TouristUserModel userModel = new TouristUserModel(context);
        TouristUserParceable oldparcelable = userModel.getTouristUserinfo();
        oldparcelable.last_login_time = BSAuthApiConifg.getSystemTime();
        oldparcelable.is_login = false;
        userModel.putTouristUserinfo(oldparcelable);
    }

    @Override
    public void loginTourist(Context context) {
        TouristUserModel userModel = new TouristUserModel(context);
        TouristUserParceable oldparcelable = userModel.getTouristUserinfo();
        oldparcelable.last_login_time = BSAuthApiConifg.getSystemTime();
        oldparcelable.is_login = true;
        userModel.putTouristUserinfo(oldparcelable);
    }

    @Override
    public boolean checkCaptcha(String inputText) {// 校验验证码
        Pattern p = Pattern.compile(captchaEx);
        Matcher m = p.matcher(inputText);
        return m.matches();
    }

    @Override
    public boolean checkEmail(String inputText) {
        Pattern p = Pattern.compile(emailRegEx);
        Matcher m = p.matcher(inputText);
        return m.matches();
    }

    @Override
    public int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative results to the nearest pixel: 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way: 7 px at density 2 gives 3.5 + 0.5 = 4 dip.
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public float getRawSize(Context context, int unit, float size) {
        Resources r;
        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }
        return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    /**
     * 是否 ROOT 机器
     */

    public static String isRoot() {
        try {
            if ((!new File("/system/bin/su").exists())
                    || (!isExecutable("/system/bin/su"))) {
            } else {
                return "1";
            }
            if ((!new File("/system/xbin/su").exists())
                    || (!isExecutable("/system/xbin/su"))) {
                return "0";
            } else {
                return "1";
            }
        } catch (Exception e) {

        }
        return "0";
    }

    /**
     * Runs ls -l and reads the first output line. The fourth character is the owner execute slot
     * of a permission string such as "-rwsr-xr-x", and 's' or 'x' there counts as executable. Only
     * IOException is caught here; other exceptions propagate to the caller.
     */
    public static boolean isExecutable(String paramString) {
        Process localProcess = null;
        try {
            localProcess = Runtime.getRuntime().exec("ls -l " + paramString);
            String str = new BufferedReader(new InputStreamReader(
                    localProcess.getInputStream())).readLine();
            if ((str != null) && (str.length() >= 4)) {
                char c = str.charAt(3);
                if ((c == 's') || (c == 'x')) {
                    return true;
                }
            }
        } catch (IOException localIOException) {
            return false;
        } finally {
            // The finally block destroys the child process whether the method returns early or
            // fails.
            if (localProcess != null) {
                localProcess.destroy();
            }
        }
        return false;
    }

    /**
     * Only ids 2211, 2212, 2213 and 2215 have a stored key. Any other id reads 0 and returns false.
     */
    public static boolean checkAgreeLicense(Context context, int idAgree) {
        // A flag counts only when the stored value is exactly 1, which is the value
        // completeAgreeLicense writes.
        SharedPreferences preferences = context.getSharedPreferences("obratix_state_agree_license", Context.MODE_PRIVATE);
        int keyValue = 0;
        if (idAgree == 2211) {
            keyValue = preferences.getInt("obratix_tourist_state_agree_license", 0);
        } else if (idAgree == 2213) {
            keyValue = preferences.getInt("obratix_facebook_state_agree_license", 0);
        } else if (idAgree == 2212) {
            keyValue = preferences.getInt("obratix_google_state_agree_license", 0);
        } else if (idAgree == 2215) {
            keyValue = preferences.getInt(LoginConstant.SP_APPLE_STATE_AGREE_LICENSE, 0);
        }
        if (keyValue == 1) {
            return true;
        }
        return false;
    }

    /**
     * idAgree is sent both as the extra and as the request code, so the result callback receives
     * the same id it can pass to completeAgreeLicense.
     */
    public static void skip2LicenseActivity(Activity activity, int idAgree) {
        Intent intent = new Intent(activity, LicenseAgreementActivity.class);
        intent.putExtra("bundle_name_type_to_license", idAgree);
        activity.startActivityForResult(intent, idAgree);
    }

    /**
     * For the four ids that checkAgreeLicense reads, this writes 1 with a synchronous commit. 2214
     * returns false without writing. Any other id writes nothing but still returns true.
     */
    public static boolean completeAgreeLicense(Context context, int idAgree) {
        SharedPreferences.Editor editor = context.getSharedPreferences("obratix_state_agree_license", Context.MODE_PRIVATE).edit();
        if (idAgree == 2211) {
            editor.putInt("obratix_tourist_state_agree_license", 1).commit();
        } else if (idAgree == 2213) {
            editor.putInt("obratix_facebook_state_agree_license", 1).commit();
        } else if (idAgree == 2212) {
            editor.putInt("obratix_google_state_agree_license", 1).commit();
        } else if (idAgree == 2215) {
            editor.putInt(LoginConstant.SP_APPLE_STATE_AGREE_LICENSE, 1).commit();
        } else if (idAgree == 2214) {
            return false;
        }
        return true;
    }

    /**
     * 更新协议开关
     *
     * @param openRestful 协议开关：1：开启    0：关闭
     */
    public static boolean updateSwitchOfAgreement(Context context, int openRestful) {
        // Only 0 or 1 is stored. Any other value is rejected with false, and the previously stored
        // switch is kept.
        if (openRestful == 1 || openRestful == 0) {
            SharedPreferences.Editor editor = context.getSharedPreferences("obratix_state_agree_license", Context.MODE_PRIVATE).edit();
            editor.putInt("obratix_switch_of_agreement", openRestful).commit();
            return true;
        }
        return false;
    }

    public static int getSwitchOfAgreement(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("obratix_state_agree_license", Context.MODE_PRIVATE);
        //1:默认打开协议界面
        int result = preferences.getInt("obratix_switch_of_agreement", 1);
        // Out-of-range stored values are treated like a missing key and fall back to 1.
        if (result != 0 && result != 1)
            result = 1;
        return result;
    }

    // ===================================动态资源获取===========================================================================
    public static TypedArray getDynamicTA(Context context, AttributeSet attrs, int attr) {
        // Index 0 of the returned TypedArray corresponds to attr. The caller owns the array and
        // must recycle it.
        return context.obtainStyledAttributes(attrs, new int[]{attr});
    }

    /**
     * Any exception from the lookup is logged and replaced by defValue, so callers always receive
     * an id.
     */
    public static int getResourceId(TypedArray ta, int index, int defValue) {
        try {
            return ta.getResourceId(index, defValue);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return defValue;
        }
    }

}
