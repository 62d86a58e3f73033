package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

/**
 * Server answer with the automatic popup notices of the game. The list is null when the answer
 * has none.
 */
public class PopupNoticeListInfo extends BaseResult {

	private ArrayList<NoticeListInfo> notice_list;

	public PopupNoticeListInfo() {
	}

	public ArrayList<NoticeListInfo> getNotice_list() {
		return notice_list;
	}
}
