package com.fenvozo.stovesdkcore.models;

/**
 * Notice to the game for getGameAccessToken (api 10). game_access_token is set only on a server
 * answer.
 */
public class GameAccessTokenModel extends BaseResult {

	private String game_access_token;

	public GameAccessTokenModel(String requestId, int return_code, String return_message) {
		super(10, requestId, return_code, return_message);
	}

	public GameAccessTokenModel(String requestId, int return_code, String return_message, String gameAccessToken) {
		super(10, requestId, return_code, return_message);
		this.game_access_token = gameAccessToken;
	}
}
