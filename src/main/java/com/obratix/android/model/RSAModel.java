package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server's public key for encrypting a password (PEM lines stripped), with the hash and
 * timestamp that go back with it.
 */
public class RSAModel implements Parcelable {
    public static final Creator<RSAModel> CREATOR = new Creator<RSAModel>() {
        public RSAModel createFromParcel(Parcel parcel) {
            return new RSAModel(parcel);
        }

        public RSAModel[] newArray(int i) {
            return new RSAModel[i];
        }
    };

    public String rsa_key;
    public String hash;
    public int timestamp;

    public RSAModel() {
    }

    protected RSAModel(Parcel parcel) {
        rsa_key = parcel.readString();
        hash = parcel.readString();
        timestamp = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(rsa_key);
        parcel.writeString(hash);
        parcel.writeInt(timestamp);
    }
}
