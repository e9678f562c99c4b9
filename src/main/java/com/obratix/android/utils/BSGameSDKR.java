/*
 * Until init runs every field below is 0 and resources is null, so init must be called once with a
 * live Context before any id is read. init walks the nested classes by reflection and takes each
 * class's simple name as the Android resource type and each field's name as the resource name. All
 * results land in static fields shared by the whole process. Every resource the SDK code uses must
 * appear here as a field of the matching class.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * Resource ids of the SDK, looked up by name in the host app's package at run time, so a game that
 * merges the SDK's resources into its own R still resolves them. Each field is named as its
 * resource; init fills every field of every nested class, leaving 0 where a name is absent.
 */
public final class BSGameSDKR {

    /**
     * The Resources of the Context last given to init, kept for callers that turn the resolved ids
     * into strings, views or drawables; null before the first init.
     */
    public static Resources resources;

    /**
     * A second call re-resolves every field against the new Context's package and replaces
     * resources. For example, field obratix_login in class string becomes
     * getIdentifier("obratix_login", "string", pkg).
     */
    public static void init(Context context) {
        resources = context.getResources();
        // The host app's package, not the SDK's own, because the merged R of the running app is
        // where the resources end up.
        String pkg = context.getPackageName();
        // Each nested class name is read as the resource type, so a class added here must be named
        // exactly after a type such as string, id, layout, anim, drawable or style; another name
        // finds nothing and leaves all its fields at 0.
        for (Class<?> kind : BSGameSDKR.class.getDeclaredClasses()) {
            // Every field here must be a static int, because setInt is given a null receiver. An
            // instance field would throw NullPointerException and a non-int field
            // IllegalArgumentException, and neither is caught.
            for (Field field : kind.getDeclaredFields()) {
                try {
                    // getIdentifier answers 0 when no resource has that name and type, so a
                    // missing resource shows up only as a 0 id at its use, not here.
                    field.setInt(null, resources.getIdentifier(field.getName(), kind.getSimpleName(), pkg));
                } catch (IllegalAccessException e) {
                    // Only this field is skipped; the loop goes on, and the field keeps whatever
                    // value it had before.
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }
    }

    /**
     * Names of string resources; a field renamed without renaming the resource resolves to 0.
     */
    public static final class string {
        /**
         * Each name must match its resource character for character, including numbered series
         * such as obratix_error_value1 to 60 and obratix_result_1 to 38.
         */
        public static int apple_login_client_id, apple_login_redirect_url, google_api_connect_failed,
                gs_string_google_play_service_upgrade_required, obratix__destroy_user_cancel,
                obratix_active, obratix_already_send_verification_code, obratix_delete_role_keyword,
                obratix_error, obratix_error_value1, obratix_error_value2, obratix_error_value3,
                obratix_error_value4, obratix_error_value5, obratix_error_value6, obratix_error_value7,
                obratix_error_value8, obratix_error_value9, obratix_error_value10, obratix_error_value11,
                obratix_error_value12, obratix_error_value13, obratix_error_value14, obratix_error_value15,
                obratix_error_value16, obratix_error_value17, obratix_error_value18, obratix_error_value19,
                obratix_error_value20, obratix_error_value21, obratix_error_value22, obratix_error_value23,
                obratix_error_value24, obratix_error_value25, obratix_error_value26, obratix_error_value27,
                obratix_error_value28, obratix_error_value29, obratix_error_value30, obratix_error_value31,
                obratix_error_value32, obratix_error_value33, obratix_error_value34, obratix_error_value35,
                obratix_error_value36, obratix_error_value37, obratix_error_value38, obratix_error_value39,
                obratix_error_value40, obratix_error_value41, obratix_error_value42, obratix_error_value43,
                obratix_error_value44, obratix_error_value45, obratix_error_value46, obratix_error_value47,
                obratix_error_value48, obratix_error_value49, obratix_error_value50, obratix_error_value51,
                obratix_error_value52, obratix_error_value53, obratix_error_value54, obratix_error_value55,
                obratix_error_value56, obratix_error_value57, obratix_error_value58, obratix_error_value59,
                obratix_error_value60, obratix_exception_null, obratix_exit_game_login_again,
                obratix_get_captcha_failed, obratix_get_location_failed,
                obratix_google_pay_please_try_again, obratix_google_pay_service_error, obratix_load_failed,
                obratix_loading, obratix_login, obratix_login_failed, obratix_login_forgetPwd,
                obratix_logout_failed, obratix_logout_success, obratix_modify_success,
                obratix_net_not_connect, obratix_net_not_connect_connect_first, obratix_network_error,
                obratix_notify_zone_before_pay, obratix_oauth_facebook_login_fail,
                obratix_oauth_login_cancel, obratix_oauth_login_fail, obratix_obtain,
                obratix_open_google_pay_store, obratix_order_failed,
                obratix_password_format_error_please_input_again, obratix_password_input_active_code,
                obratix_pay_failed, obratix_pay_login_first, obratix_pelase_authorization_first,
                obratix_please_check_net, obratix_please_input_password, obratix_please_input_revoke_apply,
                obratix_please_input_username, obratix_please_input_verification_code, obratix_prompt,
                obratix_result_1, obratix_result_2, obratix_result_3, obratix_result_4, obratix_result_5,
                obratix_result_6, obratix_result_7, obratix_result_8, obratix_result_9, obratix_result_10,
                obratix_result_11, obratix_result_12, obratix_result_13, obratix_result_14,
                obratix_result_15, obratix_result_16, obratix_result_17, obratix_result_18,
                obratix_result_19, obratix_result_20, obratix_result_21, obratix_result_22,
                obratix_result_23, obratix_result_24, obratix_result_25, obratix_result_26,
                obratix_result_27, obratix_result_28, obratix_result_29, obratix_result_30,
                obratix_result_31, obratix_result_32, obratix_result_33, obratix_result_34,
                obratix_result_35, obratix_result_36, obratix_result_37, obratix_result_38,
                obratix_revoke_account_success, obratix_revoke_success, obratix_server_return_error,
                obratix_sure, obratix_tel_register, obratix_tourist, obratix_upgrade,
                obratix_upgrade_success, obratix_user_login_cancel, obratix_user_not_login_or_login_timeout,
                obratix_user_pay_cancel, obratix_user_register_cancel, obratix_verification,
                obratix_welcome, server_client_id;
    }

    /**
     * View ids looked up by the type name "id"; they are found only where some merged layout or
     * ids file declares them.
     */
    public static final class id {
        /**
         * Names must match the android:id values in the SDK layouts exactly.
         */
        public static int gs_account_delete_key, gs_id_under_delete_cancel, gs_id_under_delete_message,
                gs_id_under_delete_revoke, obratix_Submit_bind, obratix_Submit_reg, obratix_activateLayout,
                obratix_agreement_titler_title, obratix_agreement_webView, obratix_apple_buttonLogin,
                obratix_areaLayout, obratix_authenticationLayout, obratix_bind_captchaDel,
                obratix_bind_usernameDel, obratix_buttonLogin, obratix_buttonReg, obratix_button_activate,
                obratix_captchaLayout, obratix_captcha_edit, obratix_captcha_img, obratix_captcha_login,
                obratix_couponLayout, obratix_custom_dialog_cancel, obratix_custom_dialog_retry,
                obratix_determine_reset_pwd, obratix_edit_activate, obratix_edit_captcha,
                obratix_edit_captcha_bind, obratix_edit_captcha_reset_pwd, obratix_edit_nicename_reg,
                obratix_edit_password_bind, obratix_edit_password_login, obratix_edit_password_reg,
                obratix_edit_password_reset_pwd, obratix_edit_username_bind, obratix_edit_username_login,
                obratix_edit_username_reg, obratix_edit_username_reset_pwd, obratix_facebook_buttonLogin,
                obratix_foreign_layout, obratix_google_buttonLogin, obratix_id_bind_obtain,
                obratix_id_buttonBack, obratix_id_checkboxAgreeLayout_register_submit,
                obratix_id_checkboxAgreeLayout_tourist_bind, obratix_id_more_user, obratix_id_other_reg,
                obratix_id_reg_btn_next, obratix_id_register_obtain, obratix_id_reset_pwd_obtain,
                obratix_id_tourist_enter, obratix_id_tourist_pay_up, obratix_id_tourist_switch,
                obratix_id_tourist_wel_up, obratix_id_txt_tel_reg, obratix_id_usernameLayout,
                obratix_id_welcome_avatar, obratix_id_welcome_change, obratix_id_welcome_name,
                obratix_linearLayoutLoad, obratix_loginLayout, obratix_login_ScrollView, obratix_login_main,
                obratix_login_point_determine, obratix_login_usernameDel, obratix_oneClickLoginLayout,
                obratix_pointLayout, obratix_pop_tel_code_item_content, obratix_pop_tel_code_item_layout,
                obratix_registerLayout, obratix_register_ScrollView, obratix_register_captchaDel,
                obratix_register_code, obratix_register_get_captchaLayout, obratix_register_submitLayout,
                obratix_register_tel_code_layout, obratix_register_usernameDel,
                obratix_register_usernameLayout, obratix_resetPwdLayout, obratix_reset_code,
                obratix_reset_layout, obratix_reset_pw_wv, obratix_reset_pwd_captchaDel,
                obratix_reset_pwd_usernameDel, obratix_ret_root_layout, obratix_tel_code,
                obratix_tel_code_layout, obratix_tel_code_root_layout, obratix_textview_login_forgetPwd,
                obratix_textview_login_toursitLogin, obratix_textview_oneClickLogin_switchUser,
                obratix_titleContentLayout, obratix_titleLayout, obratix_title_back, obratix_title_close,
                obratix_title_content, obratix_touristAuthLayout, obratix_touristBindLayout,
                obratix_touristCaptchaLayout, obratix_touristMainLayout, obratix_touristPayLayout,
                obratix_touristWelLayout, obratix_tourist_name, obratix_tourist_pay_name,
                obratix_unameRegisterLayout;
    }

    /**
     * Layout file names without extension, resolved under the type "layout".
     */
    public static final class layout {
        /**
         * Each value is 0 if the host build dropped that layout, and inflating a 0 id fails at its
         * use.
         */
        public static int layout_delete_role_dialog, obratix_activity_agreement,
                obratix_activity_delete_user, obratix_activity_foreign_pay, obratix_activity_reset_pw,
                obratix_activity_tourist, obratix_activity_welcome, obratix_dialog_layout,
                obratix_login_main, obratix_pop_tel_code_item;
    }

    /**
     * Animation resource names, resolved under the type "anim".
     */
    public static final class anim {
        public static int obratix_from_left, obratix_from_right, obratix_loading, obratix_to_left,
                obratix_to_right;
    }

    /**
     * Drawable names, resolved under the type "drawable".
     */
    public static final class drawable {
        public static int obratix_default_head, obratix_icon_info, obratix_pop_tel_code_item_last_selctor,
                obratix_pop_tel_code_root_layout_layerlist;
    }

    /**
     * Style names, resolved under the type "style"; a 0 here reaches whatever dialog or theme call
     * takes the id.
     */
    public static final class style {
        public static int obratix_custom_style, obratix_reset_pw_dialog;
    }
}
