package com.fenvozo.stovesdkcore.models;

/**
 * Body of a change to the logged-in member's user info: the kind of value (2 = password) and
 * the value.
 */
public class SetUserInfoEntity {

	private int type;
	private String value;

	public SetUserInfoEntity(int type, String value) {
		this.type = type;
		this.value = value;
	}
}
