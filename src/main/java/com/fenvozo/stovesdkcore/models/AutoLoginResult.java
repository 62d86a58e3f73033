package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to an auto login: the fields of a join answer (code and message, a notice or ban,
 * an update demand, the account with its access token and lifetime) and the withdrawal date of an
 * account waiting to be deleted.
 */
public class AutoLoginResult extends JoinResult {

	private String withdrawal_dt;

	public String getWithdrawal_dt() {
		return withdrawal_dt;
	}
}
