package com.fenvozo.stovesdkcore.models;

/**
 * One market item of the game: the platform item id, the store's item id and whether it is a
 * subscription ("Y"/"N").
 */
public class ItemInfoModel {

	private String item_id;
	private String market_item_id;
	private String subscribe_yn;

	public String getItem_id() {
		return item_id;
	}
	public String getMarket_item_id() {
		return market_item_id;
	}
	public String getSubscribe_yn() {
		return subscribe_yn;
	}
}
