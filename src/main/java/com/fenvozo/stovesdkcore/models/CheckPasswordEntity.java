package com.fenvozo.stovesdkcore.models;

/**
 * Body of the check of the logged-in member's current password.
 */
public class CheckPasswordEntity {

	private String password;

	public CheckPasswordEntity(String password) {
		this.password = password;
	}
}
