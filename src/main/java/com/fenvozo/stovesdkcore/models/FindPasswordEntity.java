package com.fenvozo.stovesdkcore.models;

/**
 * Body of the request that mails a password reset to a member id.
 */
public class FindPasswordEntity {

	private String member_id;

	public FindPasswordEntity(String member_id) {
		this.member_id = member_id;
	}
}
