/*
 * Utility contract covering login-state checks for full and tourist accounts, logout, conversion
 * between dip and pixels, connectivity, and format checks for phone, email, password, captcha and
 * QQ account input. Several checks come in two forms: one reads state through a Context, and one
 * takes a parcelable the caller has already loaded.
 */
package com.obratix.android.dynamic;

import android.content.Context;

import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;

public interface IUtils {
    /**
     * Returns an int status, whereas checkIsTouristLogined returns only a boolean.
     */
    int checkTouristLoginedStatus(Context context);

    int checkLoginedStatus(Context context);

    boolean checkIsLogined(Context context);

    boolean checkIsTouristLogined(Context context);

    boolean checkIsTouristReToken(Context context);

    void loginout(Context context);

    void loginoutUser(Context context);

    void loginoutTourist(Context context);

    void loginTourist(Context context);

    float getRawSize(Context context, int unit, float defSize);

    int dip2px(Context context, float dipValue);

    int px2dip(Context context, float pxValue);

    boolean isConnectingToInternet(Context context);

    UserParcelable getUserParcelable(Context context);

    boolean checkIsLogined(UserParcelable userParcelable);

    boolean checkIsTouristReToken(TouristUserParceable touristUserParceable);

    boolean checkIsTouristLogined(TouristUserParceable touristUserParceable);

    boolean checkPhone(String phone);

    boolean checkForeignPhone(String phone);

    boolean checkEmail(String email);

    boolean checkPassword(String pwd);

    boolean checkAccountQQ(String accountQQ);

    boolean checkCaptcha(String captcha);
}
