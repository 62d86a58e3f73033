package com.fenvozo.stovesdkcore.models;

/**
 * Body of the cross promotion join request.
 */
public class CrossPromotionEntity {

	private long nickname_no;
	private int pm_master_seq;

	public void setNickname_no(long nickname_no) {
		this.nickname_no = nickname_no;
	}
	public void setPm_master_seq(int pm_master_seq) {
		this.pm_master_seq = pm_master_seq;
	}
}
