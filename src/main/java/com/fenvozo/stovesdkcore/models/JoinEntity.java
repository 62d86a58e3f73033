/*
 * Write-only join request body filled in field by field through setters; strings and lists left
 * unset stay null, and join_type stays 0 if setJoin_type is never called.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.List;

/**
 * Body of the join request.
 */
public class JoinEntity {

	private int join_type;
	private String member_id;
	private String password;
	/**
	 * Held by reference, not copied, so later changes to the same UserInfo object also reach the
	 * body.
	 */
	private UserInfo user_info;
	private String game_version;
	private String market_game_id;
	private String device_info;
	/**
	 * The setters store the caller's list objects themselves rather than copies, so any change
	 * made to those lists before the request is sent shows up in the body.
	 */
	private List<TermAgreeModel> terms_list;
	private List<FbAccountInfo> fb_account_list;
	private String push_id;
	private String referrer;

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
	public void setGame_version(String game_version) {
		this.game_version = game_version;
	}
	public void setMarket_game_id(String market_game_id) {
		this.market_game_id = market_game_id;
	}
	public void setDevice_info(String device_info) {
		this.device_info = device_info;
	}
	public void setTerms_list(List<TermAgreeModel> terms_list) {
		this.terms_list = terms_list;
	}
	public void setFb_account_list(List<FbAccountInfo> fb_account_list) {
		this.fb_account_list = fb_account_list;
	}
	public void setPush_id(String push_id) {
		this.push_id = push_id;
	}
	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}
}
