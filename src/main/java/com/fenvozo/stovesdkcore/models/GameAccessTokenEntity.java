package com.fenvozo.stovesdkcore.models;

/**
 * Body of the request for the game access token of the logged-in member.
 */
public class GameAccessTokenEntity {

	private String market_game_id;

	public GameAccessTokenEntity(String market_game_id) {
		this.market_game_id = market_game_id;
	}
}
