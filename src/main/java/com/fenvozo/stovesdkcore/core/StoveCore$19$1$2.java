/*
 * Callback for the asynchronous consume that is requested after a restored purchase is sent for
 * confirmation; it only logs the purchase and result, adding a provisioning line on success, and
 * changes no state.
 */
package com.fenvozo.stovesdkcore.core;

import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Google System에 아이템 팔린 정보 보고
 */
class StoveCore$19$1$2 implements IabHelper.OnConsumeFinishedListener{
	final StoveCore$19$1 outer;

	StoveCore$19$1$2(StoveCore$19$1 outer) {
		this.outer = outer;
	}


	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		StoveLogger.d("StoveCore", "Consumption finished. Purchase: " + purchase + ", result: " + result);

		if (result.isSuccess()) {
			StoveLogger.d("StoveCore", "Consumption successful. Provisioning.");
		}
		StoveLogger.d("StoveCore", "End consumption flow.");
	}
}
