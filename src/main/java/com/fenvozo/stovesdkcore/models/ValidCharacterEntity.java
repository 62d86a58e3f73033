package com.fenvozo.stovesdkcore.models;

/**
 * Body of the request that checks and selects the game character of the logged-in
 * member.
 */
public class ValidCharacterEntity {

	private String market_game_id;
	private long character_no;

	public ValidCharacterEntity(String market_game_id, long character_no) {
		this.market_game_id = market_game_id;
		this.character_no = character_no;
	}
}
