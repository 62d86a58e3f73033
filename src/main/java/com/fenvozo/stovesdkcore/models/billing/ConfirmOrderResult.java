package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;

/**
 * Server answer to an order confirmation (return_code 0, 90001 token expired, 20025 and others).
 */
public class ConfirmOrderResult extends BaseResult {

	public ConfirmOrderResult() {
	}
}
