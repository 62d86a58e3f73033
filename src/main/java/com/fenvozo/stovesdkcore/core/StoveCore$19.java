package com.fenvozo.stovesdkcore.core;

import android.content.Context;

import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;

/**
 * Starts the Google restore. Once IabHelper setup finishes, it queries the inventory and hands it,
 * with the stored restore records, to StoveCore$19$1.
 */
class StoveCore$19 implements IabHelper.OnIabSetupFinishedListener {
	private final IabHelper helper;
	private final ArrayList restoreInfoEntities;
	private final Context context;

	StoveCore$19(IabHelper helper, ArrayList restoreInfoEntities, Context context) {

		super();

		this.helper = helper;
		this.restoreInfoEntities = restoreInfoEntities;
		this.context = context;
	}

	@Override
	public void onIabSetupFinished(IabResult result){
		StoveLogger.d("StoveCore", "IabHelper Setup finished.");

		if (result.isFailure()) {
			// Oh noes, there was a problem.
			this.helper.dispose();
			// After a failed setup the helper is disposed. No record is touched and the game is
			// not notified.
			return;
		}

		// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
		StoveLogger.d("StoveCore", "IabHelper Setup successful");

		helper.queryInventoryAsync(new StoveCore$19$1(this, this.restoreInfoEntities, this.context, this.helper));

	}
}
