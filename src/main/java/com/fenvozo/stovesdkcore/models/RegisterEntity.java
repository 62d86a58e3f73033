/*
 * Holds the register request body, filled through one setter per field with no getters or checks.
 * Each setter only stores its value, so fields never set keep null, or 0 for both join types.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Body of the request that turns the logged-in account (a guest) into a member of another join
 * type.
 */
public class RegisterEntity {

	private int prev_join_type;
	private int join_type;
	private String member_id;
	/**
	 * Kept exactly as given; this class neither hashes nor validates it.
	 */
	private String password;
	private UserInfo user_info;
	private String market_game_id;
	private String game_version;
	private String device_info;

	public void setPrev_join_type(int prev_join_type) {
		this.prev_join_type = prev_join_type;
	}
	public void setJoin_type(int join_type) {
		this.join_type = join_type;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setUser_info(UserInfo user_info) {
		this.user_info = user_info;
	}
	public void setMarket_game_id(String market_game_id) {
		this.market_game_id = market_game_id;
	}
	public void setGame_version(String game_version) {
		this.game_version = game_version;
	}
	public void setDevice_info(String device_info) {
		this.device_info = device_info;
	}
}
