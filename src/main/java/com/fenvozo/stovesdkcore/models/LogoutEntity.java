package com.fenvozo.stovesdkcore.models;

/**
 * Body of the logout request: the refresh token the server is to drop with the session.
 */
public class LogoutEntity {

	private String refresh_token;

	public LogoutEntity(String refresh_token) {
		this.refresh_token = refresh_token;
	}
}
