/*
 * Wraps a Facebook user id and app id so they can be passed between Android components as a
 * Parcelable; CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.fenvozo.stovesdkcore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FbAccountInfo implements Parcelable {
	private String fb_id;
	private String app_id;

	public FbAccountInfo(){}

	/**
	 * Reads in the same order that writeToParcel writes, fb_id then app_id; reordering either side
	 * would swap the two values.
	 */
	public FbAccountInfo(Parcel in) {
		this.fb_id = in.readString();
		this.app_id = in.readString();
	}

	public String getFbId() {
		return fb_id;
	}

	public void setFbId(String fbId) {
		this.fb_id = fbId;
	}

	public String getAppId() {
		return app_id;
	}

	public void setAppId(String appId) {
		this.app_id = appId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.fb_id);
		dest.writeString(this.app_id);
	}

	public static final Creator<FbAccountInfo> CREATOR = new Creator<FbAccountInfo>() {

		@Override
		public FbAccountInfo[] newArray(int size) {
			return new FbAccountInfo[size];
		}

		@Override
		public FbAccountInfo createFromParcel(Parcel source) {
			return new FbAccountInfo(source);
		}
	};
}
