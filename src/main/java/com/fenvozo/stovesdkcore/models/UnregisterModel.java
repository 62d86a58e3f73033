package com.fenvozo.stovesdkcore.models;

/**
 * Notice to the game for unregister (api 3).
 */
public class UnregisterModel extends BaseResult {

	public UnregisterModel(String requestId, int return_code, String return_message) {
		super(3, requestId, return_code, return_message);
	}
}
