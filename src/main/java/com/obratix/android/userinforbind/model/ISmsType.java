package com.obratix.android.userinforbind.model;

/**
 * The codes are not contiguous: VERIFY is 9, and CHANG_PWD is 4.
 */
public interface ISmsType {

    int LOIN = 0;

    int BIND = 1;

    int CHANG_VERIFY = 2;

    int CHANG_BIND = 3;

    int CHANG_PWD = 4;

    int VERIFY = 9;
}
