package com.fenvozo.stovesdkcore.models;

/**
 * Server answer with the page of a manual popup notice.
 */
public class PopupNoticeListManualInfo extends BaseResult {

	private String return_url;

	public PopupNoticeListManualInfo() {
	}

	public String getReturn_url() {
		return return_url;
	}
}
