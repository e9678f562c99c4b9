package com.obratix.android.userinforbind.model;

/**
 * The codes are not contiguous: VERIFY is 9, and CHANGE_PWD is 4.
 */
public interface ISmsType {

    int LOGIN = 0;

    int BIND = 1;

    int CHANGE_VERIFY = 2;

    int CHANGE_BIND = 3;

    int CHANGE_PWD = 4;

    int VERIFY = 9;
}
