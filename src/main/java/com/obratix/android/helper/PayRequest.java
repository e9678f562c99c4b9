/*
 * Carries a pay order across a Parcel. PayHelper fills the public fields, writeToParcel flattens
 * them, and CREATOR rebuilds a copy through the protected Parcel constructor. The read order in
 * that constructor must match the write order field for field, because a Parcel holds values by
 * position, not by name.
 */
package com.obratix.android.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's order as PayHelper hands it to ForeignPayActivity in the "request" extra.
 */
public class PayRequest implements Parcelable {

	public String uid;
	public String out_trade_no;
	public String version;
	/**
	 * PayHelper.pay sets money from its total_fee argument and game_money from its game_money
	 * argument.
	 */
	public int money;
	public String username;
	public String role;
	public int game_money;
	public String item_name;
	public String item_desc;
	public String extension_info;
	public String currency;

	public PayRequest() {
	}

	protected PayRequest(Parcel in) {
		uid = in.readString();
		out_trade_no = in.readString();
		version = in.readString();
		money = in.readInt();
		username = in.readString();
		role = in.readString();
		game_money = in.readInt();
		item_name = in.readString();
		item_desc = in.readString();
		extension_info = in.readString();
		currency = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(out_trade_no);
		dest.writeString(version);
		dest.writeInt(money);
		dest.writeString(username);
		dest.writeString(role);
		dest.writeInt(game_money);
		dest.writeString(item_name);
		dest.writeString(item_desc);
		dest.writeString(extension_info);
		dest.writeString(currency);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	public static final Creator<PayRequest> CREATOR = new Creator<PayRequest>() {
		@Override
		public PayRequest createFromParcel(Parcel in) {
			return new PayRequest(in);
		}

		@Override
		public PayRequest[] newArray(int size) {
			return new PayRequest[size];
		}
	};
}
