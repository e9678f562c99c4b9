/*
 * Shared constants for the terms-of-service gate in front of third-party login: string keys for
 * the agreement switch and per-provider consent state, the 0/1 values those flags take, request
 * codes for opening the license screen from each login route, and the result codes that screen
 * returns.
 */
package com.obratix.android.login;

/**
 * 三方登录常量类
 */
public class LoginConstant {

    public static final String SP_SWITCH_OF_AGREEMENT = "obratix_switch_of_agreement";
    public static final String SP_STATE_AGREE_LICENSE = "obratix_state_agree_license";
    public static final String SP_GOOGLE_STATE_AGREE_LICENSE = "obratix_google_state_agree_license";
    public static final String SP_FACEBOOK_STATE_AGREE_LICENSE = "obratix_facebook_state_agree_license";
    public static final String SP_TOURIST_STATE_AGREE_LICENSE = "obratix_tourist_state_agree_license";
    public static final String SP_APPLE_STATE_AGREE_LICENSE = "obratix_apple_state_agree_license";


    public static final int SWITCH_OFF_AGREEMENT = 0x00;        // 关闭服务条款开关
    public static final int SWITCH_ON_AGREEMENT = 0X01;         // 开启服务条款开关
    public static final int NOT_AGREE_AGREEMENT = 0x00;         // 未同意服务条款
    public static final int AGREE_AGREEMENT = 0X01;             // 同意服务条款

    public static final String BUNDLE_NAME_TYPE_TO_LICENSE = "bundle_name_type_to_license";         // 服务条款类型
    /**
     * Each code is distinct, so a login class can match only its own license result in
     * handleLoginResult: Google checks 2212, Facebook 2213 and Apple 2215.
     */
    public static final int TOURIST_TO_LICENSE_REQUEST_CODE = 2211;         // 游客登录
    public static final int GOOGLE_TO_LICENSE_REQUEST_CODE = 2212;         //  google登录
    public static final int FACEBOOK_TO_LICENSE_REQUEST_CODE = 2213;         //  facebook登录
    public static final int UNKNOWN_TO_LICENSE_REQUEST_CODE = 2214;         //  unknown登录
    public static final int APPLE_TO_LICENSE_REQUEST_CODE = 2215;         //  apple登录

    /**
     * The login classes resume login on AGREE and show an error toast on ERROR.
     */
    public static final int ACTIVITY_RESULT_AGREEMENT_CLOSE = 1201;    // 服务条款拒绝同意返回
    public static final int ACTIVITY_RESULT_AGREEMENT_AGREE = 1202;    // 服务条款同意返回
    public static final int ACTIVITY_RESULT_AGREEMENT_ERROR = 1203;    // 服务条款加载异常




    public LoginConstant() {

    }
}
