/*
 * Decides whether to route to PushAuthActivity, which reports init success when it is destroyed,
 * or to report init success right away; startPushDefault just starts the push SDK.
 */
package com.obratix.android.pushauthlib;

import android.content.Context;

import com.base.router.launcher.Router;
import com.obratix.android.ObraTix;
import com.obratix.android.service.IPushAuthService;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 推送授权页关闭后再走sdk初始化回调
 */
public class PushAuthServiceImpl implements IPushAuthService {

    Context mContext;

    private AtomicBoolean isRunning = new AtomicBoolean(false);

    @Override
    public void init(Context context) {
        // Must run before checkPopAuthDialog, which passes this context to the permission check.
        mContext = context;
    }


    /**
     * 检查是否需要弹出通知权限
     */
    @Override
    public void checkPopAuthDialog() {
        // The flag stays true after navigating, so repeat calls return early; it is cleared only
        // on the no-prompt path.
        if (isRunning.get()) {
            return;
        }
        isRunning.set(true);

        boolean isNotPop = GSPushHelper.isNotificationAuth(mContext);
        if (isNotPop) {
            Router.getInstance().build("/pushauthlib/PushAuthActivity").navigation();
        } else {
            isRunning.set(false);
            //不弹出推送授权提示页，直接走初始化回调
            ObraTix obraTix = ObraTix.getInstance();
            if (obraTix.mGSCallback != null) {
                obraTix.mGSCallback.onInitSuccess();
            }
        }

    }

    @Override
    public void startPushDefault() {
        GSPushHelper.startPush();
    }

}
