package com.obratix.android.helper;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCache;
import com.obratix.android.model.UserinfoCacheModel;

import java.util.Map;

/**
 * Writes the login results: the account record (UserModel), the guest record (TouristUserModel)
 * and the accounts cached for an offline login (UserinfoCacheModel). As everywhere in the SDK the
 * access key is also kept as refresh_token.
 */
public class UserDAO {
    private static UserDAO mInstance;
    private Context mContext;

    public static synchronized UserDAO getInstance() {
        if (mInstance == null) {
            mInstance = new UserDAO();
        }
        return mInstance;
    }

    public UserDAO init(Context context) {
        mContext = context.getApplicationContext();
        return this;
    }

    /**
     * After a login with user name and password: the password is kept to fill the form next time.
     */
    public void saveUserInfo(ObraTixAuth auth, String username, String password) {
        UserParcelable user = new UserParcelable();
        user.username = username;
        user.password = password;
        user.original_password = password;
        user.remember_passwrod = "true";
        save(user, auth, 0);
    }

    /**
     * After a Google, Facebook or Apple login (platform 1, 2 or 4).
     */
    public void saveUserInfo(ObraTixAuth auth, int platform) {
        save(new UserParcelable(), auth, platform);
    }

    /**
     * After an automatic login: the record the screen updated, with the profile the server sent.
     */
    public void saveUserInfoWithUser(UserParcelable user, ObraTixAuth auth) {
        user.refresh_token = user.access_token;
        user.last_login_time = BSAuthApiConifg.getSystemTime();
        if (auth != null) {
            user.activation = String.valueOf(auth.mActivate);
        }
        new UserModel(mContext).putUserinfo(user);
    }

    /**
     * Caches the account under its user name, with the password the user typed.
     */
    public void saveUserCacheWithUname(UserParcelable user, ObraTixAuth auth) {
        if (TextUtils.isEmpty(user.username)) {
            return;
        }
        UserParcelable entry = user.clone();
        fill(entry, auth);
        UserinfoCacheModel model = new UserinfoCacheModel(mContext);
        UserinfoCache cache = model.getUserinfoCache();
        cache.mUserinfoList.put(entry.username, entry);
        model.putUserinfoCache(cache);
    }

    /**
     * Refreshes the cached entries of the same account (uid) with the record, keeping their
     * password where the record has none.
     */
    public void saveUserCacheWithUid(UserParcelable user, ObraTixAuth auth) {
        UserinfoCacheModel model = new UserinfoCacheModel(mContext);
        UserinfoCache cache = model.getUserinfoCache();
        for (Map.Entry<String, UserParcelable> item : cache.mUserinfoList.entrySet()) {
            if (TextUtils.equals(item.getValue().uid, user.uid)) {
                UserParcelable entry = user.clone();
                if (entry.password == null) {
                    entry.password = item.getValue().password;
                }
                entry.username = item.getKey();
                entry.refresh_token = entry.access_token;
                entry.activation = String.valueOf(auth.mActivate);
                item.setValue(entry);
            }
        }
        model.putUserinfoCache(cache);
    }

    public void clearAllUserinfo() {
        new UserModel(mContext).clear();
    }

    public void clearAllTouristInfo() {
        new TouristUserModel(mContext).putTouristUserinfo(new TouristUserParceable());
    }

    private void save(UserParcelable user, ObraTixAuth auth, int platform) {
        fill(user, auth);
        user.platform = platform;
        new UserModel(mContext).putUserinfo(user);
    }

    private static void fill(UserParcelable user, ObraTixAuth auth) {
        user.uid = auth.mMid;
        user.nickname = auth.mUName;
        user.access_token = auth.mAccessKey;
        user.refresh_token = auth.mAccessKey;
        user.third_accessKey = auth.third_accessKey;
        user.expire_in = toLong(auth.mExpires, user.expire_in);
        user.long_expire_in = toLong(auth.mLongExpires, user.long_expire_in);
        user.avatar = auth.mAvatar;
        user.s_avatar = auth.mBig_Avatar;
        user.activation = String.valueOf(auth.mActivate);
        user.last_login_time = BSAuthApiConifg.getSystemTime();
    }

    /**
     * The profile replies carry no expiry: then the value stays as it was.
     */
    private static long toLong(String value, long old) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return old;
        }
    }
}
