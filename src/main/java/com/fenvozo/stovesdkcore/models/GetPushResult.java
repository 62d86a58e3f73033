package com.fenvozo.stovesdkcore.models;

/**
 * Server answer with the member's push state for this game.
 */
public class GetPushResult extends BaseResult {

	private boolean is_active;

	public boolean isIs_active() {
		return is_active;
	}
}
