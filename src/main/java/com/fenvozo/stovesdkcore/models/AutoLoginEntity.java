/*
 * Write-only request body: values go in only through the five setters and no getter reads them
 * back, so a field whose setter is never called stays null when the request is built.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Body of the auto-login request.
 */
public class AutoLoginEntity {

	private String refresh_token;
	private String game_version;
	private String market_game_id;
	private String device_info;
	private String push_id;

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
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
	public void setPush_id(String push_id) {
		this.push_id = push_id;
	}
}
