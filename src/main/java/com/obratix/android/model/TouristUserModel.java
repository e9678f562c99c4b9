package com.obratix.android.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The guest account, one key per field in its own store. put() writes a single key of the same
 * store (CheckedThread keeps the profile fields that way).
 */
public class TouristUserModel extends Model {

    public TouristUserModel(Context context) {
        super(context, "obratix_tourist_userinfo", false);
    }

    /**
     * Never null: with nothing stored the uid is 0 and the token null.
     */
    public TouristUserParceable getTouristUserinfo() {
        TouristUserParceable user = new TouristUserParceable();
        user.uid = (int) getLong("uid");
        user.nickname = get("nickname");
        user.access_token = get("access_token");
        user.refresh_token = get("refresh_token");
        user.avatar = get("avatar");
        user.s_avatar = get("s_avatar");
        user.activation = get("activation");
        user.expire_in = getLong("expire_times");
        user.long_expire_in = getLong("long_expire_in");
        user.last_login_time = getLong("last_login_time");
        user.is_login = Boolean.parseBoolean(get("is_login"));
        return user;
    }

    /**
     * Replaces the whole record: a null field removes its key.
     */
    public void putTouristUserinfo(TouristUserParceable user) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("uid", String.valueOf(user.uid));
        editor.putString("nickname", user.nickname);
        editor.putString("access_token", user.access_token);
        editor.putString("refresh_token", user.refresh_token);
        editor.putString("avatar", user.avatar);
        editor.putString("s_avatar", user.s_avatar);
        editor.putString("activation", user.activation);
        editor.putString("expire_times", String.valueOf(user.expire_in));
        editor.putString("long_expire_in", String.valueOf(user.long_expire_in));
        editor.putString("last_login_time", String.valueOf(user.last_login_time));
        editor.putString("is_login", String.valueOf(user.is_login));
        editor.commit();
    }

    /**
     * Drops everything kept of the guest, once it has been upgraded to an account.
     */
    public void clearTouristBackupData() {
        clear();
    }
}
