package com.fenvozo.stovesdkcore.models;

/**
 * Notice to the game for purchase (api 5). order_id is the Stove order id once one was issued.
 */
public class PurchaseModel extends BaseResult {

	private String order_id;

	public PurchaseModel(String requestId, int return_code, String return_message) {
		super(5, requestId, return_code, return_message);
	}

	public PurchaseModel(String requestId, int return_code, String return_message, String orderId) {
		super(5, requestId, return_code, return_message);
		this.order_id = orderId;
	}
}
