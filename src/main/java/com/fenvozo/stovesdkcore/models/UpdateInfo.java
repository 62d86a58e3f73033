package com.fenvozo.stovesdkcore.models;

/**
 * Update demand sent with a login answer. update_code 2 forces the update, 1 offers it.
 */
public class UpdateInfo {

	private int update_code;
	private String update_version;
	private String update_url;

	public int getUpdate_code() {
		return update_code;
	}
	public String getUpdate_version() {
		return update_version;
	}
	public String getUpdate_url() {
		return update_url;
	}
}
