package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to an access token refresh: the new token, its lifetime and the account.
 */
public class RefreshAccessTokenResult extends BaseResult {

	private String access_token;
	/**
	 * Kept as the raw text the server sent; callers turn it into a number themselves.
	 */
	private String expires_in;
	private AccountInfo account_info;

	public String getAccess_token() {
		return access_token;
	}
	public String getExpires_in() {
		return expires_in;
	}
	public AccountInfo getAccount_info() {
		return account_info;
	}
}
