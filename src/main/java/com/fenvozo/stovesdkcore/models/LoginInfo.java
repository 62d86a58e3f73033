/*
 * Write-only account holder; the numbers default to 0 and the strings to null until their setters
 * run.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Account summary sent to the game inside LoginModel and RegisterModel (login_info).
 */
public class LoginInfo {

	private int accountType;
	private String memberId;
	private long memberNo;
	private String nickname;
	private String profileImgUrl;
	private String game_access_token;

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public void setMemberNo(long memberNo) {
		this.memberNo = memberNo;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setProfileImgUrl(String profileImgUrl) {
		this.profileImgUrl = profileImgUrl;
	}
	public void setGame_access_token(String game_access_token) {
		this.game_access_token = game_access_token;
	}
}
