/*
 * Integer flow codes sent in intent extras under BIND_TYPE_KEY, values 0 to 3.
 */
package com.obratix.android.userinforbind.model;

//绑定 ／ 换绑 type
public interface BindType {

    String BIND_TYPE_KEY = "bindType";

    int BIND = 0;

    int EXCHANGE_BIND = 1;

    int VERIFY_ONLY = 2;

    int CHANGE_PWD = 3;

}
