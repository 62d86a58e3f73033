package com.fenvozo.stovesdkcore.models;

/**
 * Body of the request for a new access token in exchange for the refresh token.
 */
public class RefreshAccessTokenEntity {

	private String refresh_token;
	private String market_game_id;

	public RefreshAccessTokenEntity(String refresh_token, String market_game_id) {
		this.refresh_token = refresh_token;
		this.market_game_id = market_game_id;
	}
}
