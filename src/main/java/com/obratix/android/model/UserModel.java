/*
 * Writes a UserParcelable to the "obratix_userinfo" store and reads it back, one key per field,
 * through Model's get and getLong. getUserinfo and putUserinfo use the same key names. Any field
 * added to UserParcelable must be added to both methods, or it is lost between sessions.
 */
package com.obratix.android.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in account, one key per field. expire_in is kept under "expire_times", the key
 * Utils.getUserParcelable reads; numbers are kept as decimal text.
 */
public class UserModel extends Model {

    public UserModel(Context context) {
        super(context, "obratix_userinfo", false);
    }

    /**
     * Never null: with nothing stored every field is null or 0.
     */
    public UserParcelable getUserinfo() {
        UserParcelable user = new UserParcelable();
        // uid is stored as text, unlike the guest uid, which is an int.
        user.uid = get("uid");
        user.username = get("username");
        user.nickname = get("nickname");
        user.password = get("password");
        user.original_password = get("original_password");
        user.remember_passwrod = get("remember_passwrod");
        user.access_token = get("access_token");
        user.refresh_token = get("refresh_token");
        user.third_accessKey = get("third_accessKey");
        user.avatar = get("avatar");
        user.s_avatar = get("s_avatar");
        user.activation = get("activation");
        // Read from "expire_times", the key putUserinfo writes expire_in under.
        user.expire_in = getLong("expire_times");
        user.long_expire_in = getLong("long_expire_in");
        user.last_login_time = getLong("last_login_time");
        // platform is stored as decimal text, read as a long and narrowed to int; for example "2"
        // becomes 2L and then 2.
        user.platform = (int) getLong("platform");
        return user;
    }

    /**
     * Replaces the whole record: a null field removes its key.
     */
    public void putUserinfo(UserParcelable user) {
        // All keys go into one editor, so the record is written in a single commit rather than key
        // by key.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("uid", user.uid);
        editor.putString("username", user.username);
        editor.putString("nickname", user.nickname);
        editor.putString("password", user.password);
        editor.putString("original_password", user.original_password);
        editor.putString("remember_passwrod", user.remember_passwrod);
        editor.putString("access_token", user.access_token);
        editor.putString("refresh_token", user.refresh_token);
        editor.putString("third_accessKey", user.third_accessKey);
        editor.putString("avatar", user.avatar);
        editor.putString("s_avatar", user.s_avatar);
        editor.putString("activation", user.activation);
        // String.valueOf writes a long as decimal text, for example 3600 becomes "3600", which
        // getLong reads back above.
        editor.putString("expire_times", String.valueOf(user.expire_in));
        editor.putString("long_expire_in", String.valueOf(user.long_expire_in));
        editor.putString("last_login_time", String.valueOf(user.last_login_time));
        editor.putString("platform", String.valueOf(user.platform));
        // commit writes synchronously on the calling thread and returns only when the write is
        // done.
        editor.commit();
    }
}
