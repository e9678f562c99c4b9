/*
 * The guest record in a form that can be passed through a Parcel. CREATOR rebuilds it with the
 * Parcel constructor, which must read fields in the same order writeToParcel writes them. clone
 * gives a field-by-field copy, which is a full copy because every field is a primitive or an
 * immutable String.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The guest record kept by TouristUserModel. is_login tells a logged-out guest, whose token is
 * kept, from a logged-in one.
 */
public class TouristUserParceable implements Parcelable, Cloneable {

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel, so it
     * must stay public, static and named CREATOR.
     */
    public static final Creator<TouristUserParceable> CREATOR = new Creator<TouristUserParceable>() {
        public TouristUserParceable createFromParcel(Parcel parcel) {
            return new TouristUserParceable(parcel);
        }

        public TouristUserParceable[] newArray(int i) {
            return new TouristUserParceable[i];
        }
    };

    /**
     * uid is an int here but a String in UserParcelable; TouristUserModel stores it as decimal
     * text and narrows it back to int.
     */
    public int uid;
    public String nickname;
    public String access_token;
    public String refresh_token;
    public String avatar;
    public String s_avatar;
    public String activation;
    public long expire_in;
    public long long_expire_in;
    public long last_login_time;
    public boolean is_login;

    public TouristUserParceable() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected TouristUserParceable(Parcel parcel) {
        uid = parcel.readInt();
        nickname = parcel.readString();
        access_token = parcel.readString();
        refresh_token = parcel.readString();
        avatar = parcel.readString();
        s_avatar = parcel.readString();
        activation = parcel.readString();
        expire_in = parcel.readLong();
        long_expire_in = parcel.readLong();
        last_login_time = parcel.readLong();
        // The boolean goes through the Parcel as one byte: true is written as 1, and any nonzero
        // byte reads back as true.
        is_login = parcel.readByte() != 0;
    }

    /**
     * Cloneable is implemented, so super.clone cannot throw here and the AssertionError is
     * unreachable.
     */
    @Override
    public TouristUserParceable clone() {
        try {
            return (TouristUserParceable) super.clone();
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

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(uid);
        parcel.writeString(nickname);
        parcel.writeString(access_token);
        parcel.writeString(refresh_token);
        parcel.writeString(avatar);
        parcel.writeString(s_avatar);
        parcel.writeString(activation);
        parcel.writeLong(expire_in);
        parcel.writeLong(long_expire_in);
        parcel.writeLong(last_login_time);
        parcel.writeByte((byte) (is_login ? 1 : 0));
    }
}
