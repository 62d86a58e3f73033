package com.fenvozo.stovesdkcore.models;

/**
 * Body of the request that mails a verification link to the member's e-mail address.
 */
public class VerifyEmailEntity {

	private String email;

	public VerifyEmailEntity(String email) {
		this.email = email;
	}
}
