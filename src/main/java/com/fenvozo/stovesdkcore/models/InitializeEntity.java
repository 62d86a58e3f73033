package com.fenvozo.stovesdkcore.models;

/**
 * Body of the initialize request: the game, the app version and the device.
 */
public class InitializeEntity {

	private String market_game_id;
	private String game_version;
	private String device_info;

	public InitializeEntity(String market_game_id, String game_version, String device_info) {
		this.market_game_id = market_game_id;
		this.game_version = game_version;
		this.device_info = device_info;
	}
}
