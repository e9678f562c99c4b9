/*
 * String keys for the push-permission page: PushAuthActivity passes PAGE_NAME and the EVENT_
 * values to TrackDataApi, so changing them changes what analytics receives.
 */
package com.obratix.android.pushauthlib;

public class PushAuthConstants {
    public static final String MODULE_NAME = "pushauthlib";
    public static final String PAGE_NAME = "pushauth";

    public static final String PUSH_UID = "uid";



    //事件
    //pv 事件
    public static final String EVENT_PUSH_AUTH_PV = "push_auth_show";
    // 通知按钮关闭点击事件
    public static final String EVENT_PUSH_AUTH_CLOSE = "push_auth_close";
    // 通知按钮确认点击事件
    public static final String EVENT_PUSH_AUTH_CONFIRM = "push_auth_confirm";
    //push_click
    public static final String EVENT_PUSH_CLICK = "push_click";
}
