/*
 * Runs a single store in-app purchase inside the host activity and reports every outcome through
 * StoveNotifier before closing. Startup waits for the RECEIVE_SMS permission, then creates the
 * IapPlugin and starts an asynchronous chain: itemInfoListener loads the item, an optional
 * subscription history check runs, onOrderLoadListener gets an order id, requestPayment opens the
 * store payment, and its callback confirms the order with the server. For subscription items, the
 * start and end dates are then sent to the server with a Volley PUT. The steps share state through
 * fields, such as marketItemID, orderId, mSubscriptionYn and mPlugin. A step that gets server code
 * 90001 refreshes the access token and repeats that step.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.tstore.OneStoreUtils;
import com.fenvozo.stovesdkcore.iab.tstore.Response;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.SubscribeInfoEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONObject;

/**
 * TStore Payment Process Fragment
 */
public class TStoreIabFragment extends StoveCoreIabFragment {
	
	private final String TAG = "TStoreIabFragment";
	/**
	 * Request code passed to requestPermissions in onCreate and matched in
	 * onRequestPermissionsResult, so that the callback ignores results for other requests.
	 */
	private final int REQ_PERMISSION = 99;
	
	/**
	 * App label read in onCreate and passed to sendPaymentRequest as the product name argument.
	 */
	private String mGameName;
	/**
	 * Holds the "req.id" value from the Bundle returned by sendPaymentRequest. requestPayment
	 * returns true only when this value is non-empty.
	 */
	private String mRequestId;
	/**
	 * Stays null until the permission is granted. It must be set before getItemInfo runs, because
	 * requestPayment and the history checks dereference it. onDestroy releases it.
	 */
	private IapPlugin mPlugin;
	
	/** 
	 * 구독상품 체크
	 */
	private String mSubscriptionYn = "N";
	
	/**
	 * Entry point. With no intent it fails at once with 31108. Otherwise it either asks for
	 * RECEIVE_SMS and defers startup to onRequestPermissionsResult, or starts the purchase right
	 * away.
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        mGameName = StoveUtils.getAppLabel(getContext());
        
        if (getActivity().getIntent() != null)
        {
			// Read before the permission check so that every later notification, including a
			// permission denial, carries the caller's request id.
			this.requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
	        // If the permission is not granted yet, nothing else happens here.
	        // onRequestPermissionsResult repeats the startup steps below once the user answers.
	        int permRequest = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS);
			if (permRequest != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECEIVE_SMS}, REQ_PERMISSION);
			} else {
				String msg = getActivity().getIntent().getStringExtra("palmple_message");
				
		        initPurchase(msg);
		        
		        //tstore initial
		        String environment = OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release" : "development";
				// A launching zone of exactly "live" selects "release". Any other zone value
				// selects "development".
				mPlugin = IapPlugin.getPlugin(getActivity(), environment);
		        
		        // Called last because the chain it starts ends in requestPayment, which needs
		        // mPlugin to be assigned already.
		        getItemInfo(itemInfoListener);
			}
        } 
        else 
        {
        	// Without an intent there is no request id to read, so requestId keeps whatever value
        	// it already had.
        	StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31108, "TStore Intent is null."));
        	finish();
        }
	}
	
	

	/**
	 * First step of the chain. A return code of 0 moves on to the order step, 90001 refreshes the
	 * session and retries this step, and any other code is forwarded to the caller as it is.
	 */
	private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = 
			new LoadTask.OnLoadListener<ItemInfoResult>()
	{
		@Override
		public void onLoadSuccess(ItemInfoResult item)
		{
			if (item != null)
			{
				int return_code 			= item.getReturn_code();
				String return_massage		= item.getReturn_message();
				
				if (return_code == 0)
				{
					// Stored in inherited fields, because requestPayment, the restore record and
					// both subscription history checks read them later.
					marketItemID = item.getContext().getMarketItemID();
			        marketItemPrice = item.getContext().getPrice();
			        
			        // Only the exact string "Y" marks a subscription. "N", null or any other value
			        // takes the one-time purchase path, since "Y".equals(null) is false.
			        mSubscriptionYn = item.getContext().getSubscribe_yn();
					
					if (marketItemID == null)
					{
						StoveToast.showDevToast(getActivity(), "Purchase", 31111, "MarketItemId is null");
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "MarketItemId is null"));
						finish();
					} 
					else 
					{
						// 구독상품
				        if ("Y".equals(mSubscriptionYn)) 
				        {
					    	// 상품의 구독 여부 확인
				        	OneStoreUtils.historyRequest(mPlugin, getActivity(), marketItemID, new OneStoreUtils.OnHistoryListener() 
				        	{
								@Override
								public void onResponse(boolean success, Response.Product result) 
								{
						        	// The order goes ahead only when the history lookup succeeds
						        	// with a validity below 1. A failed lookup or a validity of 1
						        	// or more is reported as failure 31114.
						        	if (success && result.validity < 1)
						        	{
						        		getOrderId(onOrderLoadListener);
						        	}
						        	else
						        	{
						        		onLoadFail(31114, "Exist subscribe item.");
						        	}
								}
							});
						}
						else
						{
							getOrderId(onOrderLoadListener);
						}
					}
				} 
				else if (return_code == 90001) 
				{
					// After a refresh that returns code 0 and a non-null token, getItemInfo is
					// called again with this same listener. Any other refresh result ends the flow
					// with 40000.
					StoveCore.refreshAccessToken(
						getActivity(),
						new StoveCoreInterface.OnRefreshAccessTokenCallback() 
						{
							@Override
							public void onComplete(int return_code, String return_message, String accessToken) 
							{
								if (return_code == 0 && StoveUtils.isNull(accessToken) == false) 
								{
									getItemInfo(itemInfoListener);
								} 
								else 
								{
									StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
									StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId));
									finish();
								}
							}
						}
					);
				}
				else
				{
					StoveToast.showDevToast(getActivity(), "Purchase", return_code, return_massage);
					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, return_code, return_massage));
					finish();
				}
			} 
			else 
			{
				// A null result, with no return code at all, is reported as session error 40000.
				StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000,"Session Error. Check Platform Server."));
				finish();
			}
		}

		@Override
		public void onLoadFail(int code, String message) 
		{
			StoveToast.showDevToast(getActivity(),"Purchase", code,message);
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, code, message));
			finish();
		}
	};
	
	
	
	
	/**
	 * Second step of the chain. On code 0 it stores the server order id and opens the store
	 * payment. Its 90001 and failure handling follows the same pattern as itemInfoListener.
	 */
	private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = 
			new LoadTask.OnLoadListener<OrderResult>() 
	{
		@Override
		public void onLoadSuccess(OrderResult orderResult) 
		{
			if (orderResult != null) 
			{
				int return_code 		= orderResult.getReturn_code();
				String return_message	= orderResult.getReturn_message();
				
				if (return_code == 0) 
				{
					// orderId is used for the payment request, for the key of the restore record,
					// and for the final notification.
					orderId = orderResult.getContext().getOrderID();
					requestPayment();
				} 
				else if (return_code == 90001) 
				{
					StoveCore.refreshAccessToken(
						getActivity(),
						new StoveCoreInterface.OnRefreshAccessTokenCallback() 
						{
							@Override
							public void onComplete(int return_code, String return_message, String accessToken) 
							{
								if (return_code == 0 && StoveUtils.isNull(accessToken) == false) 
								{
									getOrderId(onOrderLoadListener);
								} 
								else 
								{
									StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
									StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId));
									finish();
								}
							}
						}
					);
				}
				else
				{
					StoveToast.showDevToast(getActivity(),"Purchase", return_code, return_message);
					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, return_code, return_message));
					finish();
				}
			} 
			else 
			{
				// Unlike the item step, a null order result is reported as "Network Error." under
				// the same code 40000.
				StoveToast.showDevToast(getActivity(),"Purchase", 40000, "Network Error.");
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Network Error."));
				finish();
			}
		}

		@Override
		public void onLoadFail(int code, String message) 
		{
			StoveToast.showDevToast(getActivity(),"Purchase", code,message);
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, code, message));
			finish();
		}
	};
	
	
	
	
	
    /**
     * Sends the payment request and returns right away. True means the plugin returned a Bundle
     * with a non-empty "req.id". The purchase outcome arrives later in the RequestCallback, which
     * confirms with the server on success and otherwise reports an error.
     */
    private boolean requestPayment() 
	{
	    // Arguments in order: market game id from OnlineSetting, market item id, app label, server
	    // order id, and an empty string.
	    Bundle req = mPlugin.sendPaymentRequest(
	    						OnlineSetting.getInstance().getMarketGameId(),
	    						marketItemID,
								mGameName,
								orderId,
								"",
								new IapPlugin.RequestCallback() 
								{
									@Override
									public void onResponse(IapResponse data) 
									{
										// A null response or a zero content length goes to the
										// 20000 branch at the end of this callback.
										if (data != null && data.getContentLength() > 0) 
										{
											// The response body is JSON mapped onto Response. If
											// mapping yields null, it is treated as invalid data
											// with code 20000.
											Response resp = StoveGson.gson.fromJson(data.getContentToString(),Response.class);
											
											if (resp == null) 
											{
												StoveLogger.d(TAG, "onResponse() invalid response data");
												
												StoveToast.showToast(getActivity(),"onResponse() invalid response data");
												StoveShare.removePurchaseRestoreInfo(getActivity(),orderId);
												
												StoveNotifier.notifyPurchase(new PurchaseModel(requestId,20000,"onResponse() invalid response data"));
												finish();
											} 
											else 
											{
												// "0000" is the only store code that leads to server
												// confirmation. "9100" maps to 31105, and any other
												// code is parsed as the error number.
												if (resp.result.code.equals("0000")) 
												{
													StoveLogger.d(TAG,"Success to purchase. TStore Side. Starting OrderConfirm to StoveSide.");
													
													// The restore record is saved before confirmation
													// starts and removed only after a confirmation
													// succeeds. A confirmation that fails or is
													// interrupted therefore leaves the record in
													// StoveShare, keyed by orderId.
													OrderRestoreInfoEntity orderRestoreInfoEntity = new OrderRestoreInfoEntity();
													orderRestoreInfoEntity.setMarketItemId(marketItemID);
													orderRestoreInfoEntity.setOrderId(orderId);
													orderRestoreInfoEntity.setNickNameNo(nicknameNo);
													orderRestoreInfoEntity.setSenderNickNameNo(sNicknameNo);
													orderRestoreInfoEntity.setReceiverMemberNo(rMemberNo);
													orderRestoreInfoEntity.setReceiverNickNameNo(rNicknameNo);
													orderRestoreInfoEntity.setRequestId(requestId);
													StoveShare.addPurchaseRestoreInfo(getActivity(),orderRestoreInfoEntity);
													
													// The server confirmation uses the store transaction
													// id and receipt from the purchase response.
													confirmOrder(
														resp.result.txid, 
														resp.result.receipt,
														new LoadTask.OnLoadListener<ConfirmOrderResult>()
													{
														@Override
														public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) 
														{
															if (confirmOrderResult != null) 
															{
																int return_code 		= confirmOrderResult.getReturn_code();
																String return_message 	= confirmOrderResult.getReturn_message();
																
																if (return_code == 0) 
																{
																	// For subscriptions, success is reported only after
																	// a second history lookup and a successful PUT of
																	// the subscription dates. One-time items finish
																	// right away in the else branch.
																	if ("Y".equals(mSubscriptionYn))
																	{
																		// 구독상품 결제인 경우
													        			OneStoreUtils.historyRequest(mPlugin, getActivity(), marketItemID, new OneStoreUtils.OnHistoryListener() 
													        			{
																			@Override
																			public void onResponse(boolean success, Response.Product result) 
																			{
																		        if (success) 
																		        {
																		        	// 구매일 경우
																		        	if (result.validity > 0)
																		        	{	
																		        		// 구독정보 전송
																		        		SubscribeInfoEntity subscribeInfoEntity = new SubscribeInfoEntity(orderId, result.status.code, result.startDate, result.endDate);
																		        		JsonObjectRequest jsonObjectRequest = StoveUtils.newStoveRequest(
																		        				getContext(),
																		        				Request.Method.PUT, 
																		        				StoveURL.STOVE_SERVER_URL_ORDER_SUBSCRIBE, 
																		        				subscribeInfoEntity,
																		        				new com.android.volley.Response.Listener<JSONObject>() 
																		        				{
																									@Override
																									public void onResponse(JSONObject jsonObject) 
																									{
																										try 
																										{	
																											// getInt throws if "return_code" is missing or not a
																											// number. The catch below turns that into the same
																											// 39001 result as a non-zero code.
																											if (jsonObject.getInt("return_code") == 0)
																											{
																												StoveShare.removePurchaseRestoreInfo(getActivity(),orderId);
																												// Reports the confirm step's return_code and
																												// return_message, captured from the enclosing
																												// listener, not the values from the subscription
																												// response.
																												StoveNotifier.notifyPurchase(new PurchaseModel(requestId, return_code, return_message, orderId));
																												// getActivity returns null once the fragment is
																												// detached, and these callbacks can arrive after
																												// that.
																												if (getActivity() != null)
																										        {
																										        	getActivity().finish();
																										        }
																											}
																											else
																											{
																												onLoadFail(39001, "Network Error");
																											}
																										} 
																										catch (Exception e) 
																										{
																											StoveLogger.e(TAG, "", e);
																											onLoadFail(39001, "Network Error");
																										}
																									}
																				        		}, 
																		        				new com.android.volley.Response.ErrorListener() 
																		        				{
																									@Override
																									public void onErrorResponse(VolleyError volleyError)
																									{
																										onLoadFail(39001, "Network Error");
																									}
																				        		}
																		        		);
																		        		
																		        		// The request is sent asynchronously through the
																		        		// shared RequestManager queue, so the listener above
																		        		// runs later.
																		        		RequestManager.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
																		        	}
																		        }
																			}
																		});
																	}
																	else
																	{
																		// One-time purchase: confirmation alone completes
																		// it, so the restore record is dropped and the
																		// activity is closed.
																		StoveShare.removePurchaseRestoreInfo(getActivity(),orderId);
																		StoveNotifier.notifyPurchase(new PurchaseModel(requestId, return_code, return_message, orderId));
																		if (getActivity() != null)
																        {
																        	getActivity().finish();
																        }
																	}
																} 
																else if (return_code == 90001) 
																{
																	// After a refresh, confirmation is retried with a
																	// new listener that has no 90001 branch, so a second
																	// 90001 goes to failToConfirmOrder.
																	StoveCore.refreshAccessToken(
																		getActivity(),
																		new StoveCoreInterface.OnRefreshAccessTokenCallback() 
																		{
																			@Override
																			public void onComplete(int return_code, String return_message, String accessToken) 
																			{
																				if (return_code == 0 && StoveUtils.isNull(accessToken) == false) 
																				{	
																					confirmOrder(
																						marketOrderId, 
																						marketTokenId,
																						new LoadTask.OnLoadListener<ConfirmOrderResult>() 
																						{
																							@Override
																							public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) 
																							{
																								if (confirmOrderResult != null) 
																								{
																									int return_code			= confirmOrderResult.getReturn_code();
																									String return_message	= confirmOrderResult.getReturn_message();

																									if (return_code == 0) 
																									{
																										StoveShare.removePurchaseRestoreInfo(getActivity(),orderId);
																										StoveNotifier.notifyPurchase(new PurchaseModel(requestId,return_code, return_message, orderId));

																										if (getActivity() != null)
																								        {
																								        	getActivity().finish();
																								        }
																									} 
																									else
																									{
																										failToConfirmOrder(return_code, return_message);
																									}
																								} 
																								else
																								{
																									failToConfirmOrder(-1, "confirmOrderResult is null");
																								}
																							}

																							@Override
																							public void onLoadFail(int code, String message) 
																							{
																								failToConfirmOrder(code, message);
																							}
																						}
																					);
																				} 
																				else
																				{
																					// This branch only notifies and does not call
																					// finish, unlike the other session error branches.
																					StoveToast.showDevToast(getActivity(),"Purchase", 40000, "Session Error. Check Platform Server.");
																					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId));
																				}
																			}
																		}
																	);
																}
																else
																{
																	// Any confirm code other than 0 or 90001 goes to
																	// failToConfirmOrder, as do a null result and a load
																	// failure.
																	failToConfirmOrder(return_code, return_message);
																}
															} 
															else 
															{
																failToConfirmOrder(-1, "confirmOrderResult is null");
															}
														}

														@Override
														public void onLoadFail(int code, String message) 
														{
															failToConfirmOrder(code, message);
														}
													});
												} 
												else if (resp.result.code.equals("9100")) 
												{
													// Store code "9100" is reported as 31105, with the
													// store's own message.
													StoveLogger.d(TAG,"Failed to request to purchase a item #0");
													StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31105, resp.result.message));
													finish();
												} 
												else 
												{
													StoveLogger.d(TAG, "Failed to request to purchase a item #1");
													// The store code string is passed on as a number,
													// for example "1234" becomes 1234.
													StoveNotifier.notifyPurchase(new PurchaseModel(requestId, Integer.parseInt(resp.result.code), resp.result.message));
													finish();
												}
											}
										} 
										else 
										{
											StoveLogger.d(TAG,"onResponse() response data is null");
											StoveToast.showToast(getActivity(),
													"onResponse() response data is null");
											StoveShare.removePurchaseRestoreInfo(getActivity(),orderId);
											StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000,"onResponse() response data is null"));
											finish();
										}
									}

									// Called by the plugin when the request itself fails. errcode
									// is parsed as an integer and reported with the plugin's
									// message.
									@Override
									public void onError(String reqid,String errcode, String errmsg) 
									{
										StoveLogger.d(TAG,"Failed to request to purchase a item #2");
										
										StoveNotifier.notifyPurchase(new PurchaseModel(requestId, Integer.parseInt(errcode), errmsg));
										finish();
									}
								}
							  );

		boolean result = false;
		
		// A null Bundle means the plugin did not accept the request, and the method returns false.
		if (req == null) 
		{
			result =  false;
		} else {
			mRequestId = req.getString("req.id");
			if (mRequestId != null && mRequestId.length() != 0) 
			{
				result = true;
			}
		}
		
		return result;
	}



    /**
     * Calls exit on the plugin and clears the field before super.onDestroy runs. The null check
     * covers the case where the permission was never granted.
     */
    @Override
    public void onDestroy() 
    {
        if (mPlugin != null) 
        {
        	mPlugin.exit(); 
        	mPlugin = null;
        }
        
        super.onDestroy();
    }



	/**
	 * Only REQ_PERMISSION is handled. permissions and grantResults are parallel arrays, so index i
	 * pairs a name with its result.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQ_PERMISSION) {
			for (int i = 0; i < grantResults.length; i++) {
				if (Manifest.permission.RECEIVE_SMS.equals(permissions[i])) {
					// On denial, the click listener passed to S.showAlert reports 31105 and ends
					// the flow.
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						S.showAlert(getActivity(), S.getString(getActivity(), "common_alert_notice_permissions"),
							new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
			    					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31105, "RECEIVE_SMS permission deniend."));
			    					finish();
								}
							}
						);
					}
					else {
						// Permission granted: repeats onCreate's startup in the same order, with
						// initPurchase first, then the plugin, and getItemInfo last.
						this.requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
						String msg = getActivity().getIntent().getStringExtra("palmple_message");
						
				        initPurchase(msg);
				        
				        //tstore initial
				        String environment = OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release" : "development";
						mPlugin = IapPlugin.getPlugin(getActivity(), environment);
				        
				        getItemInfo(itemInfoListener);
					}
				}
			}
		}
	}
}
