package com.fenvozo.stovesdkcore.models;

/**
 * Notice to the game that a guest account was registered as a member account. The register screen
 * is opened through launchUI, whose request id it answers, so it carries api id 4 like the other
 * launchUI notices. login_info holds the new account as LoginModel does.
 */
public class RegisterModel extends BaseResult {

	private LoginInfo login_info;

	public RegisterModel(String requestId, int return_code, String return_message, LoginInfo loginInfo) {
		super(4, requestId, return_code, return_message);
		this.login_info = loginInfo;
	}
}
