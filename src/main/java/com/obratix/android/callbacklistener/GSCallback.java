/*
 * Listener contract with two notifications: user center view closed, and initialization succeeded.
 */
package com.obratix.android.callbacklistener;

public interface GSCallback {

    /**
     * 用户中心界面关闭
     */
    void didUserCenterViewClosed();

    /**
     * 初始化成功回调
     */
    void onInitSuccess();

}
