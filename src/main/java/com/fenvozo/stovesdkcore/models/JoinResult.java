package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to a new member join: code and message, the new account with its access token and
 * lifetime, and a notice or update demand when the server sends one.
 */
public class JoinResult extends BaseResult {

	private NoticeInfo notice_info;
	private UpdateInfo update_info;
	private AccountInfo account_info;
	private String access_token;
	/**
	 * Kept as the raw text the server sent; callers turn it into a number themselves.
	 */
	private String expires_in;

	public NoticeInfo getNotice_info() {
		return notice_info;
	}
	public UpdateInfo getUpdate_info() {
		return update_info;
	}
	public AccountInfo getAccount_info() {
		return account_info;
	}
	public String getAccess_token() {
		return access_token;
	}
	public String getExpires_in() {
		return expires_in;
	}
}
