package com.fenvozo.stovesdkcore.models;

/**
 * Server answer carrying the game access token of the logged in member.
 */
public class GameAccessTokenResult extends BaseResult {

	private String game_access_token;

	public String getGame_access_token() {
		return game_access_token;
	}
}
