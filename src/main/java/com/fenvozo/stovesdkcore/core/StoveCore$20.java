/*
 * Handles the store plugin's reply when a saved order is restored. A JSON body is parsed into
 * Response, and a result code of "0000" starts a RestoreConfirmOrderLoader with the store's
 * transaction id and receipt, answered through StoveCore$20$1. Empty bodies, unparsable responses,
 * other codes and plugin errors are reported at once through StoveNotifier.notifyPurchase under
 * the entity's request id.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.Context;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.fenvozo.stovesdkcore.iab.tstore.Response;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

class StoveCore$20 implements IapPlugin.RequestCallback {
	private final OrderRestoreInfoEntity orderRestoreInfoEntity;
	private final Context context;

	StoveCore$20(OrderRestoreInfoEntity orderRestoreInfoEntity, Context context) {

		super();
		this.orderRestoreInfoEntity = orderRestoreInfoEntity;
		this.context = context;
	}

	@Override
	public void onResponse(IapResponse data) {
		// A null reply and a reply with content length 0 both take the "response data is null"
		// path with code 20000.
		if(data != null && data.getContentLength() > 0L){
			Response response = StoveGson.gson.fromJson(data.getContentToString(), Response.class);
			if (response == null) {
				StoveLogger.d("StoveCore", "onResponse() invalid response data");
				StoveNotifier.notifyPurchase(new PurchaseModel(this.orderRestoreInfoEntity.getRequestId(), 20000, "onResponse() invalid response data"));
			} else if (response.result.code.equals("0000")) {
				StoveLogger.d("StoveCore", "Success to purchase. TStore Side. Starting OrderConfirm to StoveSide.");
				// The saved order id is paired with the store's txid as its order id and the
				// receipt as its token, the same slots the inventory path fills with the purchase
				// order id and token.
				RestoreConfirmOrderLoader restoreConfirmOrderLoader = new RestoreConfirmOrderLoader(this.context,
						orderRestoreInfoEntity.getOrderId(),
						response.result.txid,
						response.result.receipt,
						orderRestoreInfoEntity.getNickNameNo(),
						orderRestoreInfoEntity.getReceiverMemberNo(),
						orderRestoreInfoEntity.getSenderNickNameNo(),
						orderRestoreInfoEntity.getReceiverNickNameNo(),
						new StoveCore$20$1(this, this.orderRestoreInfoEntity));
				restoreConfirmOrderLoader.execute();
			} else {
				// Any other store code is answered as the store's own code and message, as the T
				// store purchase screen answers it.
				StoveNotifier.notifyPurchase(new PurchaseModel(this.orderRestoreInfoEntity.getRequestId(), Integer.parseInt(response.result.code), response.result.message));
			}
		}else{
			StoveLogger.d("StoveCore", "onResponse() response data is null");
			StoveNotifier.notifyPurchase(new PurchaseModel(this.orderRestoreInfoEntity.getRequestId(), 20000, "onResponse() response data is null"));
		}
	}

	@Override
	public void onError(String reqid, String errcode, String errmsg) {
		StoveLogger.d("StoveCore", "Failed to request to purchase a item");
		// errcode is parsed as an int, so a non-numeric code throws NumberFormatException before
		// any notification is sent.
		StoveNotifier.notifyPurchase(new PurchaseModel(this.orderRestoreInfoEntity.getRequestId(), Integer.parseInt(errcode), errmsg));
	}
}
