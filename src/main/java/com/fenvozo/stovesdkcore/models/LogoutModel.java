package com.fenvozo.stovesdkcore.models;

/**
 * Notice to the game for logout (api 2).
 */
public class LogoutModel extends BaseResult {

	public LogoutModel(String requestId, int return_code, String return_message) {
		super(2, requestId, return_code, return_message);
	}
}
