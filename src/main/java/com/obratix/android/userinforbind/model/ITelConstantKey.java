/*
 * Intent extra keys; UserCenterActivity uses the tel, country, display-name, empty-password and
 * bind-type ones.
 */
package com.obratix.android.userinforbind.model;

public interface ITelConstantKey {

    String CODE = "code";

    String MESSSAGE = "messsage";

    String SMS_CODE = "sms_code";

    String TICKET = "ticket";

    String TEL_KEY = "tel";

    String EMPTY_PWD = "emptyPwd";

    String DISPLAY_NAME = "display_name";

    String COUNTRY_CODE = "country_code";

    String COUNTRY_ID = "country_id";


}
