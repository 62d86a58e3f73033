/*
 * Collects the pre-join account check body through setters only. Each setter just stores its
 * value, so any field left unset stays null, or 0 for join_type.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Body of the account check made before a join.
 */
public class ValidAccountEntity {

	private String market_game_id;
	private String member_id;
	private String password;
	private int join_type;
	private String device_info;

	public void setMarket_game_id(String market_game_id) {
		this.market_game_id = market_game_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setJoin_type(int join_type) {
		this.join_type = join_type;
	}
	public void setDevice_info(String device_info) {
		this.device_info = device_info;
	}
}
