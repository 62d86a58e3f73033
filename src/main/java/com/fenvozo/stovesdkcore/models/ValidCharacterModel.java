package com.fenvozo.stovesdkcore.models;

/**
 * Notice to the game for setCharacter (api 7). The character number and name are those the server
 * accepted.
 */
public class ValidCharacterModel extends BaseResult {

	private long character_no;
	private String character_name;

	public ValidCharacterModel(String requestId, int return_code, String return_message) {
		super(7, requestId, return_code, return_message);
	}

	public ValidCharacterModel(String requestId, int return_code, String return_message, long characterNo, String characterName) {
		super(7, requestId, return_code, return_message);
		this.character_no = characterNo;
		this.character_name = characterName;
	}
}
