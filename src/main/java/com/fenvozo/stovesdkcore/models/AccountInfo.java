/*
 * Holds one account's login data as a plain mutable bean: nickname and its number, profile image
 * address, refresh and game access tokens, member id and number, account type, and four string
 * flag fields. Each field is read and written only through its getter and setter, and toString
 * renders a subset of the fields as text.
 */
package com.fenvozo.stovesdkcore.models;

public class AccountInfo {

	private String account_nickname;
	private long nicknameNo;
	private String profile_img_url;
	private String refresh_token;
	private String  game_access_token;
	/**
	 * member_id has two accessor pairs, getMemberId/setMemberId and getMember_id/setMember_id, and
	 * both read and write this same field. A value set through either pair is therefore seen by
	 * both getters.
	 */
	private String member_id;
	private int account_type;
	private long member_no;
	private String game_push_yn;
	private String pwd_policy_yn;
	private String policy_agreement_yn;
	private String game_first_play_yn;
	
	public int getAccount_type() {
		return account_type;
	}
	public void setAccount_type(int account_type) {
		this.account_type = account_type;
	}
	public long getMember_no() {
		return member_no;
	}
	public void setMember_no(long member_no) {
		this.member_no = member_no;
	}
	public String getAccount_nickname() {
		return account_nickname;
	}
	public void setAccount_nickname(String account_nickname) {
		this.account_nickname = account_nickname;
	}
	public String getMemberId() {
		return member_id;
	}
	public void setMemberId(String memberId) {
		this.member_id = memberId;
	}
	public String getProfile_img_url() {
		return profile_img_url;
	}
	public void setProfile_img_url(String profile_img_url) {
		this.profile_img_url = profile_img_url;
	}
	public String getRefresh_token() {
		return refresh_token;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	public String getGame_access_token() {
		return game_access_token;
	}
	public void setGame_access_token(String game_access_token) {
		this.game_access_token = game_access_token;
	}
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append("account_type : " + account_type + "\n");
		
		stringBuilder.append("member_no : " + member_no + "\n");
		
		stringBuilder.append("memberId : " + member_id + "\n");
		
		stringBuilder.append("account_nickname : " + account_nickname + "\n");
		
		stringBuilder.append("profile_img_url : " + profile_img_url + "\n");
		
		stringBuilder.append("game_access_token : " + game_access_token + "\n");
		
		stringBuilder.append("refresh_token : " + refresh_token);
		
		
		return stringBuilder.toString();
	}
	public long getNicknameNo() {
		return nicknameNo;
	}
	public void setNicknameNo(long nicknameNo) {
		this.nicknameNo = nicknameNo;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getGame_push_yn() {
		return game_push_yn;
	}
	public void setGame_push_yn(String game_push_yn) {
		this.game_push_yn = game_push_yn;
	}
	public String getPwd_policy_yn() {
		return pwd_policy_yn;
	}
	public void setPwd_policy_yn(String pwd_policy_yn) {
		this.pwd_policy_yn = pwd_policy_yn;
	}
	public String getPolicy_agreement_yn() {
		return policy_agreement_yn;
	}
	public void setPolicy_agreement_yn(String policy_agreement_yn) {
		this.policy_agreement_yn = policy_agreement_yn;
	}
	public String getGame_first_play_yn() {
		return game_first_play_yn;
	}
	public void setGame_first_play_yn(String game_first_play_yn) {
		this.game_first_play_yn = game_first_play_yn;
	}
}
