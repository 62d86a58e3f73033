package com.fenvozo.stovesdkcore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * E-mail (or account name) and display name of a Facebook or Google user, sent with a join as
 * user_info. Parcelable because it travels in a Bundle to the terms screen.
 */
public class UserInfo implements Parcelable {
	private String email;
	private String name;

	public UserInfo(String email, String name) {
		this.email = email;
		this.name = name;
	}

	/**
	 * Reads fields in the order writeToParcel writes them, email then name.
	 */
	public UserInfo(Parcel in) {
		this.email = in.readString();
		this.name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.email);
		dest.writeString(this.name);
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}
	};
}
