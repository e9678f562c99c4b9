/*
 * One account record that crosses three boundaries: SharedPreferences through UserModel, Java
 * serialization inside the cached-account map, and Parcels between components. The Parcel
 * constructor and writeToParcel list the fields in one order, and both must change together.
 * Serialization picks up new fields on its own, but the Parcel does not.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The account record: what UserModel stores, what the cached-account list holds (hence
 * Serializable) and what the login-check threads carry (hence Parcelable). platform: 0 account,
 * 1 Google, 2 Facebook, 4 Apple.
 */
public class UserParcelable implements Parcelable, Serializable, Cloneable {
    /**
     * The fixed serialVersionUID keeps serialized caches readable across builds. Stored data
     * written with a different value fails to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public static final Creator<UserParcelable> CREATOR = new Creator<UserParcelable>() {
        public UserParcelable createFromParcel(Parcel parcel) {
            return new UserParcelable(parcel);
        }

        public UserParcelable[] newArray(int i) {
            return new UserParcelable[i];
        }
    };

    /**
     * These fields are written to the Parcel in this order, with uid first and platform last.
     */
    public String uid;
    public String username;
    public String nickname;
    public String password;
    public String original_password;
    public String remember_passwrod;
    public String access_token;
    public String refresh_token;
    public String third_accessKey;
    public String avatar;
    public String s_avatar;
    public String activation;
    public long expire_in;
    public long long_expire_in;
    public long last_login_time;
    public int platform;

    public UserParcelable() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected UserParcelable(Parcel parcel) {
        uid = parcel.readString();
        username = parcel.readString();
        nickname = parcel.readString();
        password = parcel.readString();
        original_password = parcel.readString();
        remember_passwrod = parcel.readString();
        access_token = parcel.readString();
        refresh_token = parcel.readString();
        third_accessKey = parcel.readString();
        avatar = parcel.readString();
        s_avatar = parcel.readString();
        activation = parcel.readString();
        expire_in = parcel.readLong();
        long_expire_in = parcel.readLong();
        last_login_time = parcel.readLong();
        // platform is the last value read, matching the last writeInt in writeToParcel.
        platform = parcel.readInt();
    }

    /**
     * A field-by-field copy. Every field is a String or a primitive, so changing a field on the
     * copy never changes the original.
     */
    @Override
    public UserParcelable clone() {
        try {
            return (UserParcelable) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Zero means the Parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly. Add a new field at the same
     * position in both methods, or every later value is read into the wrong field.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uid);
        parcel.writeString(username);
        parcel.writeString(nickname);
        parcel.writeString(password);
        parcel.writeString(original_password);
        parcel.writeString(remember_passwrod);
        parcel.writeString(access_token);
        parcel.writeString(refresh_token);
        parcel.writeString(third_accessKey);
        parcel.writeString(avatar);
        parcel.writeString(s_avatar);
        parcel.writeString(activation);
        parcel.writeLong(expire_in);
        parcel.writeLong(long_expire_in);
        parcel.writeLong(last_login_time);
        parcel.writeInt(platform);
    }
}
