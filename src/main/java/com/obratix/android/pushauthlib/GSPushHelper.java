/*
 * Starts the push SDK and limits the notification-permission check. startPush first confirms that
 * the SDK class is on the classpath, then lazily builds one shared config from GSPushParamsImpl
 * and GSLogImpl and hands it to the client. isNotificationAuth asks PushAuthDialogUtils only on
 * its first call per process.
 */
package com.obratix.android.pushauthlib;

import android.content.Context;

import com.obratix.android.utils.LogUtils;
import com.gs.android.pushlib.GSPushClient;
import com.gs.android.pushlib.GSPushConfig;

public class GSPushHelper {

    public static final String PUSH_LIB_NAME = "com.gs.android.pushlib.GSPushClient";

    private static GSPushConfig mGsPushConfig;

    /**
     * 是否只检测一次通知权限
     */
    private static boolean isCheckOnlyOnce;

    private static GSPushConfig getGSPushConfig() {
        if (mGsPushConfig == null) {
            mGsPushConfig = new GSPushConfig.Builder(new GSPushParamsImpl())
                    .setLogDelegate(new GSLogImpl())
                    .build();
        }
        return mGsPushConfig;
    }

    /**
     * 推送SDK 初始化
     */
    public static void startPush() {
        if (checkGSPushCoreLib()) {
            LogUtils.i("startPush");
            GSPushClient.getInstance().startPushByService(getGSPushConfig());
        }
    }

    /**
     * The class is probed by name so that a build without the push library skips startup instead
     * of failing; any Throwable, including linkage errors, counts as absent.
     */
    protected static boolean checkGSPushCoreLib() {
        try {
            Class.forName(PUSH_LIB_NAME);
            return true;
        } catch (Throwable throwable) {
            LogUtils.e("checkGSPushCoreLib is error");
            return false;
        }
    }

    /**
     * 检测是否开启推送权限，如未开启则弹窗；只在第一次调用时检测，之后都返回 false
     */
    public static boolean isNotificationAuth(Context context) {
        if (!isCheckOnlyOnce) {
            isCheckOnlyOnce = true;
            return PushAuthDialogUtils.checkAndPop(context);
        } else {
            return false;
        }
    }
}
