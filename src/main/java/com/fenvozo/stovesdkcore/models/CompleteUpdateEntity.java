package com.fenvozo.stovesdkcore.models;

/**
 * Body of the update that marks an order complete (or failed to complete) after a
 * restore.
 */
public class CompleteUpdateEntity {

	private String order_id;
	private String status;
	private String message;

	public CompleteUpdateEntity(String order_id, String status, String message) {
		this.order_id = order_id;
		this.status = status;
		this.message = message;
	}
}
