package com.fenvozo.stovesdkcore.models;

/**
 * Whole answer of the member push info call, handed on to the game as it came (with its api id and
 * request id stamped by the caller). member_push_info has no getter: nothing reads it here, it is
 * kept only so the game receives the push flags.
 */
public class GetMemberPushResult extends BaseResult {

	private MemberPushInfo member_push_info;

	/**
	 * The "Y"/"N" game push and night push flags.
	 */
	public static class MemberPushInfo {
		private String game_service_push_yn;
		private String game_service_push_night_yn;
	}
}
