/*
 * Runs after the billing inventory query and matches each saved restore record against the
 * purchase the inventory holds for its market item id. A record whose purchase is missing, or has
 * no developer payload, is simply deleted. If the payload differs from the record's order id, the
 * record is deleted and code 31113 is reported. A matching payload starts a
 * RestoreConfirmOrderLoader, whose listener StoveCore$19$1$1 reports the server result, and then
 * consumes the purchase. Nothing happens when the query failed or no member number is set.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.Context;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * inventory를 가져와서 Item 정보 리스트 순차 비교
 */
class StoveCore$19$1 implements IabHelper.QueryInventoryFinishedListener {
	/**
	 * Raw list of OrderRestoreInfoEntity; each element is cast during iteration, so an element of
	 * any other type fails at the cast.
	 */
	private final ArrayList restoreInfoEntities;
	private final Context context;
	private final IabHelper helper;
	final StoveCore$19 outer;

	StoveCore$19$1(StoveCore$19 outer, ArrayList restoreInfoEntities, Context context, IabHelper helper) {
		this.outer = outer;
		this.restoreInfoEntities = restoreInfoEntities;
		this.context = context;
		this.helper = helper;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result,
										 Inventory inventory) {

		StoveLogger.d("StoveCore", "Query inventory finished.");

		// Is it a failure?
		if (result.isFailure()) {
			return;
		}

		// Current Member No Check
		if(Stove.getMemberNo() <= 0){
			return;
		}

		for(Iterator iterator = this.restoreInfoEntities.iterator(); iterator.hasNext(); ) {
			OrderRestoreInfoEntity orderRestoreInfoEntity =(OrderRestoreInfoEntity) iterator.next();
			if(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()) != null) {
				if (inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getDeveloperPayload() != null) {
					// The payload must equal the saved order id, which ties the store purchase to
					// this order: payload "A1" with order id "A1" goes on to confirmation, and
					// anything else is removed and reported.
					if (!inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getDeveloperPayload().equals(orderRestoreInfoEntity.getOrderId())) {
						// STOVE 정보 삭제
						StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());

						StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(), 31113, "Payload verification fail. check hack.", orderRestoreInfoEntity.getOrderId()));
						continue;
					}else{
						// Sends the record's order id together with the store purchase's order id
						// and token. Consumption below is requested in the same pass, not from the
						// loader's listener.
						RestoreConfirmOrderLoader restoreConfirmOrderLoader = new RestoreConfirmOrderLoader(
								context,
								orderRestoreInfoEntity.getOrderId(),
								inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getOrderId(),
								inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getToken(),
								orderRestoreInfoEntity.getNickNameNo(),
								orderRestoreInfoEntity.getReceiverMemberNo(),
								orderRestoreInfoEntity.getSenderNickNameNo(),
								orderRestoreInfoEntity.getReceiverNickNameNo(),
								new StoveCore$19$1$1(this, this.context, orderRestoreInfoEntity));
						restoreConfirmOrderLoader.execute();

						StoveLogger.d("StoveCore", "Query inventory was successful.");

						StoveLogger.d("StoveCore", "inventory = " + inventory.hasPurchase(orderRestoreInfoEntity.getMarketItemId()));

						if (inventory.hasPurchase(orderRestoreInfoEntity.getMarketItemId())) {
							StoveLogger.d("StoveCore", "We have Item. Consuming it.");
							helper.consumeAsync(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()), new StoveCore$19$1$2(this));
							continue;
						}
					}
				} else {
					StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
				}
			} else {
				StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
			}
		}
	}
}
