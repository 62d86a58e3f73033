package com.fenvozo.stovesdkcore.models;

/**
 * Notice to the game for getPushInfo (api 8). is_active is the server's push state; it stays false
 * on the error forms.
 */
public class GetPushModel extends BaseResult {

	private boolean is_active;

	public GetPushModel(String requestId, int return_code, String return_message) {
		super(8, requestId, return_code, return_message);
	}

	public GetPushModel(String requestId, int return_code, String return_message, boolean isActive) {
		super(8, requestId, return_code, return_message);
		this.is_active = isActive;
	}
}
