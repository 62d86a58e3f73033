package com.fenvozo.stovesdkcore.models;

/**
 * Body of the request that unregisters the logged-in member from the game.
 */
public class UnregisterEntity {

	private String market_game_id;
	private int unregister_type;

	public UnregisterEntity(String market_game_id, int unregister_type) {
		this.market_game_id = market_game_id;
		this.unregister_type = unregister_type;
	}
}
