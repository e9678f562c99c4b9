/*
 * Carries one coupon through a Parcel. The Parcel constructor passes its reads straight into the
 * field constructor as arguments, which Java evaluates left to right. The reads therefore follow
 * writeToParcel's order: four strings, the int status, then the two time strings. Adding a field
 * means changing the field constructor, the read list and writeToParcel together.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coupon as the server's coupon reply describes it (ObraTixAuth.parseGetCouponResponse).
 */
public class Coupon implements Parcelable {
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        public Coupon createFromParcel(Parcel parcel) {
            return new Coupon(parcel);
        }

        public Coupon[] newArray(int i) {
            return new Coupon[i];
        }
    };

    public String coupon_no;
    public String title;
    public String item_name;
    public String item_desc;
    public int coupon_status;
    /**
     * The use window is kept as the server's strings and is not parsed into times.
     */
    public String used_begin_time;
    public String used_end_time;

    public Coupon(String coupon_no, String title, String item_name, String item_desc, int coupon_status,
                  String used_begin_time, String used_end_time) {
        this.coupon_no = coupon_no;
        this.title = title;
        this.item_name = item_name;
        this.item_desc = item_desc;
        this.coupon_status = coupon_status;
        this.used_begin_time = used_begin_time;
        this.used_end_time = used_end_time;
    }

    /**
     * Because title, item_name and item_desc share a type, reordering these reads would silently
     * swap their values instead of failing.
     */
    protected Coupon(Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readInt(), parcel.readString(), parcel.readString());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(coupon_no);
        parcel.writeString(title);
        parcel.writeString(item_name);
        parcel.writeString(item_desc);
        parcel.writeInt(coupon_status);
        parcel.writeString(used_begin_time);
        parcel.writeString(used_end_time);
    }
}
