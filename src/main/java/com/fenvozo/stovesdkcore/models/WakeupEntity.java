package com.fenvozo.stovesdkcore.models;

/**
 * Body of the request that wakes a sleeping account.
 */
public class WakeupEntity {

	private long member_no;
	private String market_game_id;

	public WakeupEntity(long member_no, String market_game_id) {
		this.member_no = member_no;
		this.market_game_id = market_game_id;
	}
}
