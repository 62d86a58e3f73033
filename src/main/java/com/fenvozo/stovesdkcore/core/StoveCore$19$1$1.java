/*
 * Handles the server's answer to a restored purchase confirmation and reports it to the game
 * through StoveNotifier.notifyPurchase, tagged with the saved entity's request id and order id.
 * Only a server return code of 0 removes the saved restore record, so non-zero codes, a null
 * result and load failures all leave it stored.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.Context;

import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;

/**
 * 복원된 google iap 주문 내역을 stove server로 전송
 */
class StoveCore$19$1$1 implements LoadTask.OnLoadListener<ConfirmOrderResult> {
	/**
	 * Saved pending order: its ids tag every notification, and its order id is the key for
	 * removing the record.
	 */
	private final OrderRestoreInfoEntity orderRestoreInfoEntity;
	private final Context context;
	final StoveCore$19$1 outer;

	StoveCore$19$1$1(StoveCore$19$1 outer, Context context, OrderRestoreInfoEntity orderRestoreInfoEntity) {
		this.outer = outer;
		this.context = context;
		this.orderRestoreInfoEntity = orderRestoreInfoEntity;
	}

	@Override
	public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
		// A null result is reported with code -1 and leaves the stored record untouched.
		if(confirmOrderResult != null){
			int return_code = confirmOrderResult.getReturn_code();
			String return_message = confirmOrderResult.getReturn_message();
			// Both branches notify with the same model; the code 0 branch also deletes the record
			// before notifying.
			if(return_code == 0){
				//성공한 것은 삭제를 한다
				StoveShare.removePurchaseRestoreInfo(this.context, orderRestoreInfoEntity.getOrderId());
				StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(), return_code, return_message, orderRestoreInfoEntity.getOrderId()));
			}else{
				StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(), return_code, return_message, orderRestoreInfoEntity.getOrderId()));
			}
		}else{
			StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(), -1, "confirmOrderResult is null", orderRestoreInfoEntity.getOrderId()));
		}
	}

	@Override
	public void onLoadFail(int return_code, String return_message) {
		//실패는 삭제를 하지 않는다
		StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(), return_code, return_message, orderRestoreInfoEntity.getOrderId()));
	}
}
