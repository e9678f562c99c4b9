/*
 * Contract for the SDK's account, role and purchase operations and its user center view. Most
 * calls take a listener for their result. createRole and showUserCenterView take none. Account
 * events go to the listener given to setAccountListener.
 */
package com.obratix.android.dynamic;

import android.app.Activity;

import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;

public interface IBSGameSdk {
    void destroyUser(CallbackListener destroyUser);
    void login(CallbackListener loginListener);
    void isLogin(CallbackListener isLoginListener);
    void createRole(String roleName, String isCreate);
    void logout(CallbackListener logoutListener);
    void getUserInfo(CallbackListener userInfoCallbackListener);
    /**
     * Price and quantity are ints, and the other product fields and the three extendExt values are
     * strings.
     */
    void pay(String productId, String productType, String productSubType, String productTitle, int price, int num, String productContentId,
                    String code, String extendExt1, String extendExt2, String extendExt3,  OrderCallbackListener orderCallbackListener);
    void showUserCenterView(Activity activity);
    void setAccountListener(AccountCallBackListener accountListener);
}
