/*
 * A login result that adds an optional LoginInfo to BaseResult's request id, return code and
 * message.
 */
package com.fenvozo.stovesdkcore.models;

import com.fenvozo.stovesdkcore.data.Stove;

public class LoginModel extends BaseResult {

	private LoginInfo login_info;
	
	public LoginModel(String requestId, int return_code, String return_message, LoginInfo loginInfo) {
		// The first BaseResult value is 18 when Stove.getChangeUserMode() is true at construction
		// time, and 1 otherwise.
		super(Stove.getChangeUserMode() ? 18 : 1,
				requestId, return_code, return_message);
		this.login_info = loginInfo;
	}
	
	public LoginModel(String requestId, int return_code, String return_message) {
		super(Stove.getChangeUserMode() ? 18 : 1,
				requestId, return_code, return_message);
	}

	public LoginInfo getLoginInfo() {
		return login_info;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
		this.login_info = loginInfo;
	}
}
