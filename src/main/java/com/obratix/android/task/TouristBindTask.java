/*
 * Background guest binding: it sends tel, country_id, captcha, the guest access_key and pwd from
 * the bundle to the auth API, storing its boolean answer under result with the success code. API
 * errors write their code and message into the bundle, and the input fields are left in place.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

/**
 * 游客绑定任务
 */
public class TouristBindTask extends BaseTask {

    public TouristBindTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
        super(context, taskCallBackListener, bundle);
    }

    //在后台异步执行的操作
    @Override
    protected Bundle doInBackground(String... arg0) {

        String tel = mBundle.getString("tel");
        String countryId = mBundle.getString("country_id");
        String captcha = mBundle.getString("captcha");
        String accessKey = mBundle.getString("access_key");
        String password = mBundle.getString("pwd");


        try {

            boolean result = ObraTixLoader.authApi.callTouristBind(mContext, tel, countryId, captcha, accessKey, password);

            mBundle.putInt(CODE, REQUEST_SUCCESS);
            mBundle.putBoolean("result", result);
            return mBundle;
        } catch (ObraTixExceptionCode e) {
            int errorCode = e.mCode;
            String message = e.getMessage();

            // Code -1 keeps the exception's own message; any other code is replaced by the mapped
            // text for that code.
            if (e.mCode != -1) {
                message = ObraTixExceptionCode.getErrorMessage(errorCode);
            }

            setBundleFail(errorCode, message);
            return mBundle;
        }

    }
}
