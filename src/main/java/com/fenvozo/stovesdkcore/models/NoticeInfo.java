package com.fenvozo.stovesdkcore.models;

/**
 * Notice or ban sent with a login answer. notice_code 1 is a notice; any other code is shown as a
 * ban, whose notice_message holds "message|reason|duration". heartbeat tells the screens to log
 * the member out when the notice is closed.
 */
public class NoticeInfo {

	private int notice_code;
	private String notice_title;
	private String notice_message;
	private String notice_url;
	private boolean heartbeat;

	public int getNotice_code() {
		return notice_code;
	}
	public String getNotice_title() {
		return notice_title;
	}
	public String getNotice_message() {
		return notice_message;
	}
	public String getNotice_url() {
		return notice_url;
	}
	public boolean isHeartbeat() {
		return heartbeat;
	}
}
