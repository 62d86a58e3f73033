package com.fenvozo.stovesdkcore.models;

/**
 * Error notice to the game for configInfo (api 6); the success answer is built by hand in StoveCore.
 */
public class ConfigInfoModel extends BaseResult {

	public ConfigInfoModel(String requestId, int return_code, String return_message) {
		super(6, requestId, return_code, return_message);
	}
}
