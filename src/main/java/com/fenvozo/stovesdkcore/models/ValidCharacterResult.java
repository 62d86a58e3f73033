package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to a character check: the number and name of the character chosen.
 */
public class ValidCharacterResult extends BaseResult {

	private long character_no;
	private String character_name;

	public long getCharacter_no() {
		return character_no;
	}
	public String getCharacter_name() {
		return character_name;
	}
}
