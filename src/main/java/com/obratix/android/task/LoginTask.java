/*
 * Background username and password login. It calls the auth API and, on success, stores the auth
 * object in the bundle; an API error records its code, message and access key. On a network error
 * it falls back to locally cached accounts: if the username is cached with the same password, it
 * replaces any running verification threads with a new LoginCheckedThread and reports success from
 * the cached user; otherwise it reports error code 1 with a check-network message.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.LoginCheckedThread;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCache;
import com.obratix.android.model.UserinfoCacheModel;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

//登陆任务，用于输入用户名密码登陆
public class LoginTask extends BaseTask {

    public LoginTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
        super(context, taskCallBackListener, bundle);
    }

    //在后台异步执行的操作
    @Override
    protected Bundle doInBackground(String... arg0) {

        String username = mBundle.getString("username");
        String password = mBundle.getString("pwd");
        String oauth_info = mBundle.getString("uid");
        String target_access_key = mBundle.getString("access_key");

        try {
            ObraTixAuth obraTixAuth = ObraTixLoader.authApi.callLogin(mContext, username, password, oauth_info, target_access_key);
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

            setBundleFail(errorCode, message, e.getAccessKey());
        } catch (HttpException | IOException e) {
            //网络异常时尝试用本地缓存的账号信息登陆
            UserinfoCache userinfoCache = new UserinfoCacheModel(mContext).getUserinfoCache();
            LogUtils.d("userinfocache---", userinfoCache.mUserinfoList.toString());
            // The cache is keyed by username, so the lookup needs the exact name typed; a missing
            // user or a different password falls through to the network failure.
            if (userinfoCache.mUserinfoList.size() > 0) {
                UserParcelable user = userinfoCache.mUserinfoList.get(username);
                if (user != null && user.password.equals(password)) {
                    // Verification threads held by ThreadManager are dismissed first, then the new
                    // one is stored there and started, so a later login can dismiss it in turn.
                    ThreadManager.threadDismiss();
                    ThreadManager.mLoginCheckedThread = new LoginCheckedThread(mContext, user, oauth_info, target_access_key);
                    ThreadManager.mLoginCheckedThread.start();
                    // The result comes from cached data, not the server, but the bundle gets the
                    // same code and auth entries as the online path, so listeners need no special
                    // case.
                    ObraTixAuth obraTixAuth = ObraTixAuth.mergeMyUserinfoCacheWithUser(user);
                    mBundle.putInt(CODE, REQUEST_SUCCESS);
                    mBundle.putParcelable("auth", obraTixAuth);
                    return mBundle;
                }
            }
            LogUtils.printExceptionStackTrace(e);
            setBundleFail(1, mContext.getResources().getString(BSGameSDKR.string.obratix_please_check_net));
        }
        return mBundle;
    }
}
