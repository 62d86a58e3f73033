package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to initialize: the in-app billing key, the market type, the company details and
 * policy flags, and the server time as text.
 */
public class InitializeResult extends BaseResult {

	private String in_app_billing_key;
	/**
	 * GOOGLE_PLAY, NHN_N_STORE or SKT_T_STORE.
	 */
	private String market_type;
	private String company_image;
	private String company_name;
	private String company_id;
	private String sms_ad_policy_yn;
	private String accept_overseas_transfer;
	private String server_timestamp;

	public String getIn_app_billing_key() {
		return in_app_billing_key;
	}
	public String getMarket_type() {
		return market_type;
	}
	public String getCompany_image() {
		return company_image;
	}
	public String getCompany_name() {
		return company_name;
	}
	public String getCompany_id() {
		return company_id;
	}
	public String getSms_ad_policy_yn() {
		return sms_ad_policy_yn;
	}
	public String getAccept_overseas_transfer() {
		return accept_overseas_transfer;
	}
	public String getServer_timestamp() {
		return server_timestamp;
	}
}
