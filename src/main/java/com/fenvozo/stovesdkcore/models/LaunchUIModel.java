package com.fenvozo.stovesdkcore.models;

/**
 * Notice to the game for launchUI (api 4). ui_num is the launch UI number the notice is about; the
 * three-argument form is used where no number could be read from the call.
 */
public class LaunchUIModel extends BaseResult {

	private int ui_num;

	public LaunchUIModel(String requestId, int return_code, String return_message) {
		super(4, requestId, return_code, return_message);
	}

	public LaunchUIModel(String requestId, int return_code, String return_message, int uiNum) {
		super(4, requestId, return_code, return_message);
		this.ui_num = uiNum;
	}
}
