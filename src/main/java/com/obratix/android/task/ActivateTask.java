/*
 * Background task that sends an access token and activation code to the auth API and writes either
 * the returned auth object or a failure code and message into the shared bundle, which BaseTask
 * then dispatches to the listener.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.LogUtils;

/**
 * 账号激活任务
 */
public class ActivateTask extends BaseTask {

    public ActivateTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
        super(context, taskCallBackListener, bundle);
    }

    //在后台异步执行的操作
    @Override
    protected Bundle doInBackground(String... arg0) {

        String accessToken = mBundle.getString("access_token");
        String activationCode = mBundle.getString("activation");

        try {
            ObraTixAuth obraTixAuth = ObraTixLoader.authApi.callActivate(mContext, accessToken, activationCode);
            mBundle.putInt(CODE, REQUEST_SUCCESS);
            mBundle.putParcelable("auth", obraTixAuth);
        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
            int errorCode = e.mCode;
            String message;
            message = e.getMessage();
            // A code of -1 keeps the exception's own message; any other code is mapped to a table
            // message, and either is prefixed before storing.
            if (e.mCode != -1) {
                message = ObraTixExceptionCode.getErrorMessage(errorCode);
            }

            setBundleFail(errorCode, "激活失敗:" + message);
        }

        return mBundle;
    }
}
