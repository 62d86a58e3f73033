package com.fenvozo.stovesdkcore.models;

/**
 * Notice to the game for setPushInfo (api 9).
 */
public class SetPushModel extends BaseResult {

	public SetPushModel(String requestId, int return_code, String return_message) {
		super(9, requestId, return_code, return_message);
	}
}
