package com.fenvozo.stovesdkcore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One popup notice: its number, its display order and the page to show. Parcelable so the list
 * can travel in an Intent.
 */
public class NoticeListInfo implements Parcelable {
	private int notice_seq;
	private int notice_ord;
	private String notice_url;

	public NoticeListInfo(){}

	/**
	 * Reads fields in the order writeToParcel writes them: notice_seq, notice_ord, notice_url.
	 */
	public NoticeListInfo(Parcel in) {
		this.notice_seq = in.readInt();
		this.notice_ord = in.readInt();
		this.notice_url = in.readString();
	}

	public int getNotice_seq() {
		return notice_seq;
	}

	public int getNotice_ord() {
		return notice_ord;
	}

	public String getNotice_url() {
		return notice_url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.notice_seq);
		dest.writeInt(this.notice_ord);
		dest.writeString(this.notice_url);
	}

	public static final Creator<NoticeListInfo> CREATOR = new Creator<NoticeListInfo>() {

		@Override
		public NoticeListInfo[] newArray(int size) {
			return new NoticeListInfo[size];
		}

		@Override
		public NoticeListInfo createFromParcel(Parcel source) {
			return new NoticeListInfo(source);
		}
	};
}
