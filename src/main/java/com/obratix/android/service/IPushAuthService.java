/*
 * Contract for a routed provider that checks the account auth popup and starts push.
 */
package com.obratix.android.service;

import com.base.router.facade.template.IProvider;

public interface IPushAuthService extends IProvider {

    /**
     * 检测账号弹窗
     */
    void checkPopAuthDialog();

    /**
     * 开启push
     */
    void startPushDefault();

}
