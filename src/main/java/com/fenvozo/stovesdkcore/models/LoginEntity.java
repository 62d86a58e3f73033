/*
 * Write-only login request body set field by field; unset strings and the list stay null and
 * login_type stays 0.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.List;

/**
 * Body of the login request.
 */
public class LoginEntity {

	private String member_id;
	private String password;
	/**
	 * An int code with no range check here; 0 is also what an unset field holds, so the two cannot
	 * be told apart.
	 */
	private int login_type;
	private String game_version;
	private String market_game_id;
	private String device_info;
	/**
	 * Stored by reference like every value here, and of the same FbAccountInfo list type that
	 * JoinEntity takes.
	 */
	private List<FbAccountInfo> fb_account_list;
	private String push_id;

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setLogin_type(int login_type) {
		this.login_type = login_type;
	}
	public void setGame_version(String game_version) {
		this.game_version = game_version;
	}
	public void setMarket_game_id(String market_game_id) {
		this.market_game_id = market_game_id;
	}
	public void setDevice_info(String device_info) {
		this.device_info = device_info;
	}
	public void setFb_account_list(List<FbAccountInfo> fb_account_list) {
		this.fb_account_list = fb_account_list;
	}
	public void setPush_id(String push_id) {
		this.push_id = push_id;
	}
}
