package com.fenvozo.stovesdkcore.models;

/**
 * Body of the confirm of a store purchase found again at restore: the platform order, the
 * store order with its signed purchase data, and the buyer.
 */
public class PurchaseConfirmEntity {

	private String order_id;
	private String market_order_id;
	private String original_json;
	private String signature;
	private long member_no;
	private String subscribe_yn;

	public PurchaseConfirmEntity(String order_id, String market_order_id, String original_json, String signature, long member_no, String subscribe_yn) {
		this.order_id = order_id;
		this.market_order_id = market_order_id;
		this.original_json = original_json;
		this.signature = signature;
		this.member_no = member_no;
		this.subscribe_yn = subscribe_yn;
	}
}
