/*
 * Carries the login notice through a Parcel. As in Coupon, the Parcel constructor feeds its reads
 * in argument order into the ten-argument constructor. The mixed int, String and long reads must
 * therefore line up exactly with writeToParcel. A mismatch, such as reading an int where a long
 * was written, shifts every later value.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The login notice as the server's notice reply describes it (ObraTixAuth.parseGetNoticeResponse).
 * open_login 0 closes login; has_notice 1 means there is a notice to show.
 */
public class Notice implements Parcelable {
    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        public Notice createFromParcel(Parcel parcel) {
            return new Notice(parcel);
        }

        public Notice[] newArray(int i) {
            return new Notice[i];
        }
    };

    public int code;
    public String message;
    /**
     * open_login and has_notice are plain ints, so any value besides the documented 0 and 1 passes
     * through unchanged.
     */
    public int open_login;
    public int has_notice;
    public String title;
    public int type;
    public String image_url;
    public String content;
    /**
     * The notice window is kept as two longs, and nothing in this class compares them with the
     * current time.
     */
    public long start_time;
    public long end_time;

    public Notice(int code, String message, int open_login, int has_notice, String title, int type,
                  String image_url, String content, long start_time, long end_time) {
        this.code = code;
        this.message = message;
        this.open_login = open_login;
        this.has_notice = has_notice;
        this.title = title;
        this.type = type;
        this.image_url = image_url;
        this.content = content;
        this.start_time = start_time;
        this.end_time = end_time;
    }

    protected Notice(Parcel parcel) {
        this(parcel.readInt(), parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readString(),
                parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readLong(), parcel.readLong());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(code);
        parcel.writeString(message);
        parcel.writeInt(open_login);
        parcel.writeInt(has_notice);
        parcel.writeString(title);
        parcel.writeInt(type);
        parcel.writeString(image_url);
        parcel.writeString(content);
        parcel.writeLong(start_time);
        parcel.writeLong(end_time);
    }
}
