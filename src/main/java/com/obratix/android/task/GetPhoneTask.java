/*
 * Background task that requests a phone verification code from the auth API using the tel,
 * country_id, captcha and reset_pwd bundle entries, then records success or failure in the same
 * bundle. Only ObraTixExceptionCode is caught here, and no result value is stored on success.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

//获取手机验证码任务
public class GetPhoneTask extends BaseTask {

    public GetPhoneTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
        super(context, taskCallBackListener, bundle);
    }

    //在后台异步执行的操作
    @Override
    protected Bundle doInBackground(String... arg0) {

        String tel = mBundle.getString("tel");
        String captcha = mBundle.getString("captcha");
        String countryId = mBundle.getString("country_id");
        String reset_pwd = mBundle.getString("reset_pwd");


        try {

            ObraTixLoader.authApi.callPhoneCaptcha(mContext, tel, countryId, captcha, reset_pwd);

            mBundle.putInt(CODE, REQUEST_SUCCESS);
            return mBundle;
        } catch (ObraTixExceptionCode e) {
            int errorCode = e.mCode;
            String message = e.getMessage();

            // Code -1 keeps the exception text; other codes are replaced by the table message for
            // that code.
            if (e.mCode != -1) {
                message = ObraTixExceptionCode.getErrorMessage(errorCode);
            }

            setBundleFail(e.mCode, message);
            return mBundle;
        }

    }
}
