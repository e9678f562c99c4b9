/*
 * Base thread for background work on one session, either a tourist session or a signed-in user
 * session, chosen by which constructor runs. Each constructor fills only its own group of fields,
 * so saveTouristinfo needs the tourist constructor and the two user save methods need the user
 * constructor; the other group stays null. The save methods read the stored record, overwrite
 * token, expiry, login-time and profile fields, and write it back. onAccountInvalid hands the
 * account callback to the main thread, and dismiss clears isLoop, which this class never reads.
 */
package com.obratix.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obratix.android.ObraTix;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCacheModel;

public abstract class CheckedThread extends Thread {
    public boolean isLoop = true;
    protected Context mContext;
    protected TouristUserParceable mTouristUser;
    protected TouristUserModel mTouristUserModel;
    protected UserModel model;
    public Handler mDelivery;
    protected CollectApi collectApi;
    /**
     * 1 * 60 * 1000 = 60000 milliseconds, one minute; not read in this class.
     */
    public final long SLEEP_TIME = 1 * 60 * 1000;// 间隔时间
    protected String check = "1";
    protected UserParcelable mUser;
    protected UserinfoCacheModel mUserinfoCacheModel;

    public CheckedThread(Context aContext, TouristUserParceable aTouristUser) {
        mContext = aContext;
        this.mTouristUser = aTouristUser.clone();
        mTouristUserModel = new TouristUserModel(aContext);
        // Bound to the main looper, so runnables posted from this background thread run on the UI
        // thread.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public CheckedThread(Context aContext, UserParcelable aUser) {
        mContext = aContext;
        this.mUser = aUser.clone();
        model = new UserModel(mContext);
        mUserinfoCacheModel = new UserinfoCacheModel(mContext);
        mDelivery = new Handler(Looper.getMainLooper());
    }

    protected void saveTouristinfo(TouristUserParceable aParceable, ObraTixAuth aAuth) {

        TouristUserParceable touristUser = mTouristUserModel.getTouristUserinfo();

        touristUser.access_token = aParceable.access_token;
        touristUser.refresh_token = aParceable.refresh_token;
        touristUser.expire_in = aParceable.expire_in;
        touristUser.last_login_time = BSAuthApiConifg.getSystemTime();
        touristUser.is_login = true;
        if (aAuth != null) {
            mTouristUserModel.put("nickname", aAuth.mUName);
            mTouristUserModel.put("avatar", aAuth.mAvatar);
            mTouristUserModel.put("s_avatar", aAuth.mBig_Avatar);

            touristUser.nickname = aAuth.mUName;
            touristUser.avatar = aAuth.mAvatar;
            touristUser.s_avatar = aAuth.mBig_Avatar;
        }
        mTouristUserModel.putTouristUserinfo(touristUser);
    }

    /**
     * Writes refreshed tokens from aParcelable onto the stored user record; nickname and avatars
     * change only when aAuth is non-null, otherwise the stored ones stay.
     */
    protected void saveUserInfoWithUser(UserParcelable aParcelable, ObraTixAuth aAuth) {
        UserParcelable userinfo = model.getUserinfo();

        // Skips the write when the stored record has a different uid from this thread's mUser, so
        // a thread started for one account never overwrites another account's data;
        // TextUtils.equals counts two null uids as equal.
        if (!TextUtils.equals(userinfo.uid, mUser.uid)){
            return;
        }
        userinfo.access_token = aParcelable.access_token;
        userinfo.refresh_token = aParcelable.access_token;
        userinfo.third_accessKey = aParcelable.third_accessKey;

        userinfo.expire_in = aParcelable.expire_in;
        userinfo.last_login_time = BSAuthApiConifg.getSystemTime();
        if (aAuth != null){
            userinfo.nickname = aAuth.mUName;
            userinfo.avatar = aAuth.mAvatar;
            userinfo.s_avatar = aAuth.mBig_Avatar;
        }

        model.putUserinfo(userinfo);
    }


    /**
     * Unlike the method above, takes every token and expiry from aAuth, so aAuth must be non-null;
     * username and nickname keep their stored values when the new one is null.
     */
    public void saveUserInfo(UserParcelable aParcelable, ObraTixAuth aAuth) {
        UserParcelable userinfo = model.getUserinfo();

        if (!TextUtils.equals(userinfo.uid, mUser.uid)){
            return;
        }
        userinfo.uid = aParcelable.uid;
        if (aParcelable.username != null) {
            userinfo.username = aParcelable.username;
        }
        if (aAuth.mUName != null) {
            userinfo.nickname = aAuth.mUName;
        }
        userinfo.access_token = aAuth.mAccessKey;
        userinfo.refresh_token = aAuth.mAccessKey;
        userinfo.expire_in = Long.valueOf(aAuth.mExpires);
        userinfo.long_expire_in = Long.valueOf(aAuth.mLongExpires);
        userinfo.avatar = aAuth.mAvatar;
        userinfo.s_avatar = aAuth.mBig_Avatar;
        userinfo.last_login_time = BSAuthApiConifg.getSystemTime();
        model.putUserinfo(userinfo);
    }

    /**
     * 账号失效, 回调给用户
     */
    public void onAccountInvalid() {
        // Posts only when both the handler and the global callback exist; the callback is read
        // again inside run, on the main thread.
        if (mDelivery != null && ObraTix.getInstance().mAccountCallBack != null) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    ObraTix.getInstance().mAccountCallBack.onAccountInvalid();
                }
            });
        }
    }

    /**
     * Does not interrupt the thread; the stop takes effect only when the running code next checks
     * isLoop.
     */
    public void dismiss() {
        if (this.isAlive()) {
            isLoop = false;
        }
    }
}
