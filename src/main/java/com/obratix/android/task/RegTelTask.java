/*
 * Background phone registration: it sends tel, country_id, nickname, captcha and password from the
 * bundle to the auth API and, on success, stores the returned string under request with the
 * success code. An API error stores its code and a message in the bundle instead.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

//电话注册任务
public class RegTelTask extends BaseTask {

    public RegTelTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
        super(context, taskCallBackListener, bundle);
    }

    //在后台异步执行的操作
    @Override
    protected Bundle doInBackground(String... arg0) {

        String tel = mBundle.getString("tel");
        String countryId = mBundle.getString("country_id");
        String nickname = mBundle.getString("nickname");
        String captcha = mBundle.getString("captcha");
        String password = mBundle.getString("password");


        try {

            String result = ObraTixLoader.authApi.callPhoneRegister(mContext, tel, countryId, nickname, captcha, password);

            mBundle.putInt(CODE, REQUEST_SUCCESS);
            mBundle.putString("request", result);
            return mBundle;
        } catch (ObraTixExceptionCode e) {
            int errorCode = e.mCode;
            String message = e.getMessage();

            // Only code -1 keeps the exception's own text; any other code is looked up in the
            // exception's message table.
            if (e.mCode != -1) {
                message = ObraTixExceptionCode.getErrorMessage(errorCode);
            }

            setBundleFail(errorCode, message);
            return mBundle;
        }
    }
}
