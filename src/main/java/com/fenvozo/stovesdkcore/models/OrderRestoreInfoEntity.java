/*
 * Mutable record with a getter and a setter for each of its nine fields and no other logic; longs
 * start at 0 and strings at null, so a field never set cannot be told from a stored 0 or a missing
 * value.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Purchase-restore record kept in StoveShare between a store payment and its Stove confirm, so a
 * charged but unconfirmed order can be confirmed at the next setCharacter.
 */
public class OrderRestoreInfoEntity {

	private String requestId;
	private String orderId;
	private String marketItemId;
	private long memberNo;
	/**
	 * Spelled in snake_case unlike the other fields, so anything keyed on field names sees
	 * subscribe_yn rather than a camelCase name.
	 */
	private String subscribe_yn;
	private long nickNameNo;
	/**
	 * The sender and receiver numbers are independent of memberNo and nickNameNo; nothing here
	 * ties them together or requires any of them to be set.
	 */
	private long senderNickNameNo;
	private long receiverMemberNo;
	private long receiverNickNameNo;

	public String getRequestId() {
		return requestId;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getMarketItemId() {
		return marketItemId;
	}
	public void setMarketItemId(String marketItemId) {
		this.marketItemId = marketItemId;
	}
	public long getMemberNo() {
		return memberNo;
	}
	public void setMemberNo(long memberNo) {
		this.memberNo = memberNo;
	}
	public String getSubscribe_yn() {
		return subscribe_yn;
	}
	public void setSubscribe_yn(String subscribe_yn) {
		this.subscribe_yn = subscribe_yn;
	}
	public long getNickNameNo() {
		return nickNameNo;
	}
	public void setNickNameNo(long nickNameNo) {
		this.nickNameNo = nickNameNo;
	}
	public long getSenderNickNameNo() {
		return senderNickNameNo;
	}
	public void setSenderNickNameNo(long senderNickNameNo) {
		this.senderNickNameNo = senderNickNameNo;
	}
	public long getReceiverMemberNo() {
		return receiverMemberNo;
	}
	public void setReceiverMemberNo(long receiverMemberNo) {
		this.receiverMemberNo = receiverMemberNo;
	}
	public long getReceiverNickNameNo() {
		return receiverNickNameNo;
	}
	public void setReceiverNickNameNo(long receiverNickNameNo) {
		this.receiverNickNameNo = receiverNickNameNo;
	}
}
