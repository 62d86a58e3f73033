package com.fenvozo.stovesdkcore.models;

/**
 * Notice to the game for cancelSubscribe (api 8881).
 */
public class CancelSubscribeModel extends BaseResult {

	public CancelSubscribeModel(String requestId, int return_code, String return_message) {
		super(8881, requestId, return_code, return_message);
	}
}
