package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.Utils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Started when a stored login was let in from the cache because the server could not be
 * reached. Every SLEEP_TIME it asks the server again (refreshing the token once it has
 * expired) and saves the answer; it stops at the first answer. When the server says the token
 * is dead, the login is dropped and the game's AccountCallBackListener hears onAccountInvalid.
 */
public class OneLoginCheckedThread extends CheckedThread {

    public OneLoginCheckedThread(Context aContext, UserParcelable aUser) {
        super(aContext, aUser);
    }

    protected OneLoginCheckedThread(Context aContext, TouristUserParceable aTouristUser) {
        super(aContext, aTouristUser);
    }

    @Override
    public void run() {
        while (isLoop) {
            try {
                sleep(SLEEP_TIME);
                if (!isLoop) {
                    break;
                }
                check();
                isLoop = false;
                report(0, 0, CollectCode.IS_REFRESH_SUCCESS);
            } catch (ObraTixExceptionCode e) {
                LogUtils.printExceptionStackTrace(e);
                isLoop = false;
                report(1, e.mCode, CollectCode.IS_REFRESH_FAIL);
                if (e.mCode == ObraTixExceptionCode.E_ACCOUNT_IS_NOT_LOGIN
                        || e.mCode == ObraTixExceptionCode.E_CODE_TOKEN_ERROR) {
                    if (logout()) {
                        onAccountInvalid();
                    }
                }
            } catch (HttpException | IOException e) {
                // still offline: asks again after the next wait
                LogUtils.printExceptionStackTrace(e);
            } catch (InterruptedException e) {
                isLoop = false;
            }
        }
    }

    protected void check() throws ObraTixExceptionCode, HttpException, IOException {
        int status = ObraTixLoader.utils.checkLoginedStatus(mContext);
        if (mUser.platform == 0 && (status == Utils.IS_EXPIRE_TO_LONGEXPIRE || status == Utils.IS_OUT_LONGEXPIRE)) {
            ObraTixAuth auth = ObraTixLoader.authApi.callRefreshToken(mContext, mUser.access_token);
            auth.mergeMyInfo(ObraTixLoader.authApi.callGetMyInfo(mContext, "", auth.mAccessKey, "", "", 0, "", 2, null));
            saveUserInfo(mUser, auth);
        } else {
            saveUserInfoWithUser(mUser, ObraTixLoader.authApi.callGetMyInfo(mContext, mUser.uid, mUser.access_token, "",
                    mUser.platform == 0 ? "" : mUser.third_accessKey, mUser.platform, "", 2, null));
        }
    }

    /**
     * Logs the user out if still the one this thread checks; returns whether it did.
     */
    protected boolean logout() {
        if (!TextUtils.equals(model.getUserinfo().uid, mUser.uid)) {
            return false;
        }
        ObraTixLoader.utils.loginoutUser(mContext);
        return true;
    }

    protected void report(int status, int code, String result) {
        if (collectApi == null) {
            collectApi = new CollectApi(mContext);
        }
        if (mUser != null) {
            collectApi.login(status, mUser.username, mUser.platform, code,
                    CollectCode.EXPIRES_ + result + CollectCode.IS_USER);
        } else {
            collectApi.login(status, mTouristUser.nickname, 0, code,
                    CollectCode.EXPIRES_ + result + CollectCode.IS_TOURIST);
        }
    }
}
