/*
 * Checks a cached tourist login against the server inside OneLoginCheckedThread's retry loop. When
 * checkTouristLoginedStatus reports the token expired, check refreshes it, writes the new key and
 * expiry into mTouristUser, and then saves. Otherwise it only fetches fresh info for the current
 * key. logout drops the tourist login only when the stored tourist matches this thread's.
 */
package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.utils.Utils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * OneLoginCheckedThread for a tourist let in from the cache.
 */
public class TouristLoginCheckedThread extends OneLoginCheckedThread {

    public TouristLoginCheckedThread(Context aContext, TouristUserParceable aTouristUser) {
        super(aContext, aTouristUser);
    }

    @Override
    protected void check() throws ObraTixExceptionCode, HttpException, IOException {
        int status = ObraTixLoader.utils.checkTouristLoginedStatus(mContext);
        if (status == Utils.IS_EXPIRE_TO_LONGEXPIRE || status == Utils.IS_OUT_LONGEXPIRE) {
            ObraTixAuth auth = ObraTixLoader.authApi.callRefreshToken(mContext, mTouristUser.access_token);
            auth.mergeMyInfo(ObraTixLoader.authApi.callGetMyInfo(mContext, "", auth.mAccessKey, "", "", 0, "", 2, null));
            // mTouristUser is updated before saveTouristinfo, so the saved copy holds the
            // refreshed key and expiry.
            mTouristUser.access_token = auth.mAccessKey;
            mTouristUser.refresh_token = auth.mAccessKey;
            mTouristUser.expire_in = Long.valueOf(auth.mExpires);
            saveTouristinfo(mTouristUser, auth);
        } else {
            // No uid is sent here; the call carries only the tourist's current access key.
            saveTouristinfo(mTouristUser, ObraTixLoader.authApi.callGetMyInfo(mContext, "", mTouristUser.access_token, "", "", 0, "", 2, null));
        }
    }

    @Override
    protected boolean logout() {
        if (mTouristUserModel.getTouristUserinfo().uid != mTouristUser.uid) {
            return false;
        }
        ObraTixLoader.utils.loginoutTourist(mContext);
        return true;
    }
}
