package com.fenvozo.stovesdkcore.models;

/**
 * Server answer with a member's profile (user_detail) and, for the member's own profile, whether a
 * phone number is SMS certified and which one.
 */
public class UserDetailResult extends BaseResult {

	private UserDetail user_detail;
	private boolean is_certified_sms;
	private String certified_phone_number;

	public UserDetail getUser_detail() {
		return user_detail;
	}
	public boolean isIs_certified_sms() {
		return is_certified_sms;
	}
	public String getCertified_phone_number() {
		return certified_phone_number;
	}
}
