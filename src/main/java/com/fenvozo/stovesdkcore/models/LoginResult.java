package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to a login with an id and password or a sign-in service. Besides the code and
 * message it may carry a notice or ban (notice_info), an update demand (update_info), the account
 * with its access token and lifetime, and the withdrawal date of an account waiting to be deleted.
 */
public class LoginResult extends BaseResult {

	private NoticeInfo notice_info;
	private UpdateInfo update_info;
	private AccountInfo account_info;
	private String access_token;
	/**
	 * Kept as the raw text the server sent; callers turn it into a number themselves.
	 */
	private String expires_in;
	private String withdrawal_dt;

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
	public String getWithdrawal_dt() {
		return withdrawal_dt;
	}
}
