package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to making another profile image the main one: the four images in their new
 * order, each as a big (_b) and a small (_s) URL.
 */
public class SwitchProfileResult extends BaseResult {

	private String profile_img_url_first_b;
	private String profile_img_url_first_s;
	private String profile_img_url_second_b;
	private String profile_img_url_second_s;
	private String profile_img_url_third_b;
	private String profile_img_url_third_s;
	private String profile_img_url_fourth_b;
	private String profile_img_url_fourth_s;

	public String getProfile_img_url_first_b() {
		return profile_img_url_first_b;
	}
	public String getProfile_img_url_first_s() {
		return profile_img_url_first_s;
	}
	public String getProfile_img_url_second_b() {
		return profile_img_url_second_b;
	}
	public String getProfile_img_url_second_s() {
		return profile_img_url_second_s;
	}
	public String getProfile_img_url_third_b() {
		return profile_img_url_third_b;
	}
	public String getProfile_img_url_third_s() {
		return profile_img_url_third_s;
	}
	public String getProfile_img_url_fourth_b() {
		return profile_img_url_fourth_b;
	}
	public String getProfile_img_url_fourth_s() {
		return profile_img_url_fourth_s;
	}
}
