package com.fenvozo.stovesdkcore.models;

/**
 * Body of the confirm of a restored order: the platform order, the store order with its token
 * or receipt, and the buyer and receiver numbers.
 */
public class RestoreConfirmOrderEntity {

	private String order_id;
	private String market_order_id;
	private String market_token;
	private long nickname_no;
	private long receiver_member_no;
	private long sender_nickname_no;
	private long receiver_nickname_no;

	public RestoreConfirmOrderEntity(String order_id, String market_order_id, String market_token, long nickname_no, long receiver_member_no, long sender_nickname_no, long receiver_nickname_no) {
		this.order_id = order_id;
		this.market_order_id = market_order_id;
		this.market_token = market_token;
		this.nickname_no = nickname_no;
		this.receiver_member_no = receiver_member_no;
		this.sender_nickname_no = sender_nickname_no;
		this.receiver_nickname_no = receiver_nickname_no;
	}
}
