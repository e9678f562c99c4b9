/*
 * Background task for third-party sign-in: it reads channel credentials from the input bundle,
 * calls the auth API's user-info lookup, and stores the resulting auth object or the failure
 * details back into the same bundle for BaseTask to dispatch. API errors also store the access key
 * carried by the exception, while network errors use error code 1 and a generic check-network
 * message.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

//第三方授权登陆
public class AuthLoginTask extends BaseTask {

    public AuthLoginTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
        super(context, taskCallBackListener, bundle);
    }

    //在后台异步执行的操作
    @Override
    protected Bundle doInBackground(String... arg0) {

        String access_token = mBundle.getString("channel_user_id");
        String openid = mBundle.getString("access_key");
        int authType = mBundle.getInt("channel_type");
        String code = mBundle.getString("google_code");
        String refreshToken = mBundle.getString("refresh_token");

        String idToken = mBundle.getString("apple_auth_code");
        // apple_type defaults to 2 when the bundle lacks the key, while channel_type falls back to
        // getInt's default of 0.
        int customType = mBundle.getInt("apple_type", 2);


        // A missing access_key becomes an empty string before the call, while other absent strings
        // go through as null.
        if (openid == null) {
            openid = "";
        }

        try {

            ObraTixAuth obraTixAuth = ObraTixLoader.authApi.callGetMyInfo(mContext, access_token, openid, code,
                   refreshToken, authType, idToken, customType, null);

            mBundle.putInt(CODE, REQUEST_SUCCESS);
            mBundle.putParcelable("auth", obraTixAuth);

        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
            int errorCode = e.mCode;
            String message;
            message = e.getMessage();
            if (e.mCode != -1) {
                message = ObraTixExceptionCode.getErrorMessage(errorCode);
            }

            // Passing the exception's access key lets the failure listener read it under
            // access_key.
            setBundleFail(errorCode, message, e.getAccessKey());

        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
            setBundleFail(1, mContext.getResources().getString(BSGameSDKR.string.obratix_please_check_net));
        } catch (HttpException e) {
            LogUtils.printExceptionStackTrace(e);
            setBundleFail(1, mContext.getResources().getString(BSGameSDKR.string.obratix_please_check_net));
        }


        return mBundle;
    }
}
