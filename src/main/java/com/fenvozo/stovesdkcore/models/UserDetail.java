/*
 * Holds one member's profile. Nickname and status message have only getters, so they cannot be
 * changed after loading. The image URLs have setters, so a caller can overwrite image slots in an
 * existing object without building a new one.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * A member's profile: nickname, status message and the four profile images, each as a big (_b)
 * and a small (_s) URL. The first image is the main one.
 */
public class UserDetail {

	private String nickname;
	private String status_message;
	/**
	 * The eight URL fields form four slots in display order, first to fourth. Each setter changes
	 * a single URL, so replacing an image means setting both its _b and its _s field.
	 */
	private String profile_img_url_first_b;
	private String profile_img_url_first_s;
	private String profile_img_url_second_b;
	private String profile_img_url_second_s;
	private String profile_img_url_third_b;
	private String profile_img_url_third_s;
	private String profile_img_url_fourth_b;
	private String profile_img_url_fourth_s;

	public String getNickname() {
		return nickname;
	}
	public String getStatus_message() {
		return status_message;
	}
	public String getProfile_img_url_first_b() {
		return profile_img_url_first_b;
	}
	/**
	 * Overwrites only the main slot's big URL. Every other field keeps its earlier value, which is
	 * null if it was never filled.
	 */
	public void setProfile_img_url_first_b(String profile_img_url_first_b) {
		this.profile_img_url_first_b = profile_img_url_first_b;
	}
	public String getProfile_img_url_first_s() {
		return profile_img_url_first_s;
	}
	public void setProfile_img_url_first_s(String profile_img_url_first_s) {
		this.profile_img_url_first_s = profile_img_url_first_s;
	}
	public String getProfile_img_url_second_b() {
		return profile_img_url_second_b;
	}
	public void setProfile_img_url_second_b(String profile_img_url_second_b) {
		this.profile_img_url_second_b = profile_img_url_second_b;
	}
	public void setProfile_img_url_second_s(String profile_img_url_second_s) {
		this.profile_img_url_second_s = profile_img_url_second_s;
	}
	public String getProfile_img_url_third_b() {
		return profile_img_url_third_b;
	}
	public void setProfile_img_url_third_b(String profile_img_url_third_b) {
		this.profile_img_url_third_b = profile_img_url_third_b;
	}
	public void setProfile_img_url_third_s(String profile_img_url_third_s) {
		this.profile_img_url_third_s = profile_img_url_third_s;
	}
	public String getProfile_img_url_fourth_b() {
		return profile_img_url_fourth_b;
	}
	public void setProfile_img_url_fourth_b(String profile_img_url_fourth_b) {
		this.profile_img_url_fourth_b = profile_img_url_fourth_b;
	}
	public void setProfile_img_url_fourth_s(String profile_img_url_fourth_s) {
		this.profile_img_url_fourth_s = profile_img_url_fourth_s;
	}
}
