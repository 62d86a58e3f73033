package com.fenvozo.stovesdkcore.models;

/**
 * Body of the POST that reports a cancelled subscription: game, member, item, market and the
 * store's status code of the subscription.
 */
public class SubscribeCancelEntity {

	private String game_id;
	private String member_no;
	private String item_id;
	private String market_type;
	private String status_code;

	public SubscribeCancelEntity(String game_id, String member_no, String item_id, String market_type, String status_code) {
		this.game_id = game_id;
		this.member_no = member_no;
		this.item_id = item_id;
		this.market_type = market_type;
		this.status_code = status_code;
	}
}
