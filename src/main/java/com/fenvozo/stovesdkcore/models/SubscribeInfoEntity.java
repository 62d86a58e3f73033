package com.fenvozo.stovesdkcore.models;

/**
 * Body of the PUT that reports a live subscription for an order: the store's status code and the
 * subscription's start and end dates as the store gave them.
 */
public class SubscribeInfoEntity {

	private String order_id;
	private String status_code;
	private String start_date;
	private String end_date;

	public SubscribeInfoEntity(String order_id, String status_code, String start_date, String end_date) {
		this.order_id = order_id;
		this.status_code = status_code;
		this.start_date = start_date;
		this.end_date = end_date;
	}
}
