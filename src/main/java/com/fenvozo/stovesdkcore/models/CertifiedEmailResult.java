package com.fenvozo.stovesdkcore.models;

/**
 * Server answer on the member's e-mail certification: whether the e-mail is certified, the
 * expiry the server gives for it and whether that date is still valid.
 */
public class CertifiedEmailResult extends BaseResult {

	private boolean certified_email;
	private String expires_in;
	private boolean valid_date;

	public boolean isCertified_email() {
		return certified_email;
	}
	public String getExpires_in() {
		return expires_in;
	}
	public boolean isValid_date() {
		return valid_date;
	}
}
