package com.fenvozo.stovesdkcore.models;

/**
 * Body of the request that cancels a pending unregistration.
 */
public class UnregisterCancelEntity {

	private long member_no;

	public UnregisterCancelEntity(long member_no) {
		this.member_no = member_no;
	}
}
