/*
 * Each constant is one server path. Hosts are added elsewhere: Host builds its tracking URLs from
 * TRACK_CONFIG and TRACK_REPORT.
 */
package com.obratix.android.net;

/**
 * Request paths, one per server operation; each is appended to a host from BSAuthApiConifg or
 * Host.
 */
public class NetPath {
    // 配置
    public static final String CONFIG = "/gapi/client/config";
    /**
     * The configuration paths share the /gapi/client prefix. The account, user-centre and pay
     * paths below are under /api.
     */
    public static final String PAY_CONFIG = "/gapi/client/pay_config";
    public static final String SWITCH = "/gapi/client/switch";
    public static final String NOTICE = "/gapi/client/notice";
    public static final String LOG_ACTIVATE = "/gapi/client/log_activate";
    public static final String COUNTRY = "/gapi/client/country";
    public static final String NOTIFY_ZONE = "/gapi/client/notify_zone";
    // 账号
    public static final String CAPTCHA = "/api/client/captcha";
    /**
     * The account paths are all under /api/client.
     */
    public static final String RSA = "/api/client/rsa";
    public static final String LOGIN = "/api/client/login";
    public static final String TOURIST_LOGIN = "/api/client/login/tourist";
    public static final String REFRESH_TOKEN = "/api/client/token/refresh";
    public static final String MY_INFO = "/api/client/myinfo";
    public static final String ACTIVATE = "/api/client/activate";
    /**
     * Both this path and SMS_CODE end in /sms/send and differ only by prefix, /api/client versus
     * /api/ucenter, so swapping them sends the request to the other group.
     */
    public static final String PHONE_CAPTCHA = "/api/client/sms/send";
    public static final String PHONE_REGISTER = "/api/client/reg/tel";
    /**
     * This path and CHANGE_PWD both end in /pwd/reset and differ only by prefix.
     */
    public static final String RESET_PWD = "/api/client/pwd/reset";
    public static final String TOURIST_BIND = "/api/client/tourist/bind";
    public static final String DESTROY_USER = "/api/client/user/destroy";
    public static final String REVERT_USER = "/api/client/user/revert";
    // 用户中心
    public static final String USER_INFOR = "/api/ucenter/info";
    /**
     * The user-centre paths are all under /api/ucenter.
     */
    public static final String SMS_CODE = "/api/ucenter/sms/send";
    public static final String SMS_BIND = "/api/ucenter/tel/bind";
    public static final String SAFE_VERIFY = "/api/ucenter/sms/verify";
    public static final String CHANGE_PWD_VERIFY = "/api/ucenter/pwd/verify";
    public static final String CHANGE_PWD = "/api/ucenter/pwd/reset";
    // 支付
    public static final String ORDER_FOREIGN = "/api/pay/order/foreign";
    /**
     * The pay paths are all under /api/pay.
     */
    public static final String ORDER_MYCARD = "/api/pay/order/mycard";
    /**
     * PAY_VERIFY and PAY_UPLOAD share the /api/pay/google prefix.
     */
    public static final String PAY_VERIFY = "/api/pay/google/verify";
    public static final String PAY_UPLOAD = "/api/pay/google/upload";
    // 收集器、推送、埋点
    public static final String COLLECT = "/gameinfoc/client/report";
    /**
     * The push, tracking and collector paths each use their own top-level prefix.
     */
    public static final String APP_PUSH = "/apppush/client/devicetoken/save";
    /**
     * Host appends this path and TRACK_REPORT both to its default host and to the host set by
     * obratix.host in init(), so a new value takes effect in both cases.
     */
    public static final String TRACK_CONFIG = "/track/client/config";
    public static final String TRACK_REPORT = "/track/client/report";
}
