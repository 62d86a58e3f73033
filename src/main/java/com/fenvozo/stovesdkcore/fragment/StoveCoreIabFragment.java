package com.fenvozo.stovesdkcore.fragment;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import org.json.JSONObject;

/**
 * Base of the purchase screens (Google, N store, T store). It holds one purchase: the game's
 * purchase message (item_id and the buyer/receiver numbers), the item info from the server, the
 * server order id that the store payment carries, and the store's order id and token or receipt
 * that the server confirm checks. The store step itself is the subclass's.
 */
public class StoveCoreIabFragment extends StoveCoreFragment {

	private final String TAG = "StoveCoreIabFragment";

	protected String requestId;

	/** Platform item id from the purchase message. */
	protected String itemId;
	/** Store item id and price, from the item info. */
	protected String marketItemID;
	protected String marketItemPrice;
	/** Server order id, from the order step; the store purchase carries it as payload. */
	protected String orderId;
	/** Store order id and token (Google) or txid and receipt (T store) of the last confirm. */
	protected String marketOrderId;
	protected String marketTokenId;

	/** Buyer's character, and the sender/receiver of a gift, from the purchase message. */
	protected long nicknameNo;
	protected long sNicknameNo;
	protected long rMemberNo;
	protected long rNicknameNo;

	/** subscribe_yn of the item info, kept for the restore record. */
	private String itemSubscribeYn;

	/**
	 * Reads the purchase message the game gave to api 5: item_id, and optionally nickname_no (the
	 * current character when absent), sender_nickname_no, receiver_member_no and
	 * receiver_nickname_no.
	 */
	protected void initPurchase(String message) {
		StoveLogger.d(TAG, "initPurchase() : " + message);
		nicknameNo = Stove.getAccountInfo() != null ? Stove.getAccountInfo().getNicknameNo() : 0;
		try {
			JSONObject params = new JSONObject(message);
			itemId = params.optString("item_id");
			nicknameNo = params.optLong("nickname_no", nicknameNo);
			sNicknameNo = params.optLong("sender_nickname_no", 0);
			rMemberNo = params.optLong("receiver_member_no", 0);
			rNicknameNo = params.optLong("receiver_nickname_no", 0);
		} catch (Exception e) {
			StoveLogger.e(TAG, "initPurchase()", e);
		}
	}

	/**
	 * Item info of itemId: store item id, price and subscribe_yn.
	 */
	protected void getItemInfo(final LoadTask.OnLoadListener<ItemInfoResult> listener) {
		LoadManager.startLoad(new ItemInfoLoader(getActivity(), itemId, withProgress(new LoadTask.OnLoadListener<ItemInfoResult>() {
			@Override
			public void onLoadSuccess(ItemInfoResult itemInfoResult) {
				if (itemInfoResult != null && itemInfoResult.getReturn_code() == 0 && itemInfoResult.getContext() != null) {
					itemSubscribeYn = itemInfoResult.getContext().getSubscribe_yn();
				}
				listener.onLoadSuccess(itemInfoResult);
			}

			@Override
			public void onLoadFail(int errorCode, String message) {
				listener.onLoadFail(errorCode, message);
			}
		})));
	}

	/**
	 * A new server order for the item; its context.orderID becomes the store payload.
	 */
	protected void getOrderId(LoadTask.OnLoadListener<OrderResult> listener) {
		OrderEntity orderEntity = new OrderEntity(itemId, OnlineSetting.getInstance().getMarketGameId(), marketItemID, marketItemPrice,
				Stove.getMemberNo(), nicknameNo, sNicknameNo, rMemberNo, rNicknameNo);
		LoadManager.startLoad(new OrderLoader(getActivity(), orderEntity, withProgress(listener)));
	}

	/**
	 * Confirms orderId with the store's order id and token or receipt, which are kept so a retry
	 * can send them again.
	 */
	protected void confirmOrder(String marketOrderId, String marketTokenId, LoadTask.OnLoadListener<ConfirmOrderResult> listener) {
		this.marketOrderId = marketOrderId;
		this.marketTokenId = marketTokenId;
		LoadManager.startLoad(new RestoreConfirmOrderLoader(getActivity(), orderId, marketOrderId, marketTokenId,
				nicknameNo, rMemberNo, sNicknameNo, rNicknameNo, withProgress(listener)));
	}

	/**
	 * Shows the progress bar until the server answers, then hands the answer on to listener.
	 */
	private <T> LoadTask.OnLoadListener<T> withProgress(final LoadTask.OnLoadListener<T> listener) {
		StoveProgress.createProgressBar(getActivity(), false);
		return new LoadTask.OnLoadListener<T>() {
			@Override
			public void onLoadSuccess(T result) {
				StoveProgress.destroyProgressBar();
				listener.onLoadSuccess(result);
			}

			@Override
			public void onLoadFail(int errorCode, String message) {
				StoveProgress.destroyProgressBar();
				listener.onLoadFail(errorCode, message);
			}
		};
	}

	/**
	 * Keeps a record of this order until its confirm succeeds, so that StoveCore.restorePurchase
	 * can confirm a paid but unconfirmed order at the next setCharacter.
	 */
	protected void saveRestoreOrderInfo() {
		OrderRestoreInfoEntity orderRestoreInfoEntity = new OrderRestoreInfoEntity();
		orderRestoreInfoEntity.setMarketItemId(marketItemID);
		orderRestoreInfoEntity.setOrderId(orderId);
		orderRestoreInfoEntity.setMemberNo(Stove.getMemberNo());
		orderRestoreInfoEntity.setSubscribe_yn(itemSubscribeYn);
		orderRestoreInfoEntity.setNickNameNo(nicknameNo);
		orderRestoreInfoEntity.setSenderNickNameNo(sNicknameNo);
		orderRestoreInfoEntity.setReceiverMemberNo(rMemberNo);
		orderRestoreInfoEntity.setReceiverNickNameNo(rNicknameNo);
		orderRestoreInfoEntity.setRequestId(requestId);
		StoveShare.addPurchaseRestoreInfo(getActivity(), orderRestoreInfoEntity);
	}

	/**
	 * The store was paid but the server did not confirm: the game gets the code with the order
	 * id and the screen ends. The restore record stays for a later restore.
	 */
	protected void failToConfirmOrder(int returnCode, String returnMessage) {
		StoveLogger.e(TAG, "failToConfirmOrder() : " + returnCode + " " + returnMessage);
		StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);
		StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId));
		finish();
	}

	/**
	 * Body of the order request.
	 */
	private static class OrderEntity {
		private String item_id;
		private String market_game_id;
		private String market_item_id;
		private String price;
		private long member_no;
		private long nickname_no;
		private long sender_nickname_no;
		private long receiver_member_no;
		private long receiver_nickname_no;

		OrderEntity(String item_id, String market_game_id, String market_item_id, String price, long member_no,
					long nickname_no, long sender_nickname_no, long receiver_member_no, long receiver_nickname_no) {
			this.item_id = item_id;
			this.market_game_id = market_game_id;
			this.market_item_id = market_item_id;
			this.price = price;
			this.member_no = member_no;
			this.nickname_no = nickname_no;
			this.sender_nickname_no = sender_nickname_no;
			this.receiver_member_no = receiver_member_no;
			this.receiver_nickname_no = receiver_nickname_no;
		}
	}

	/**
	 * Creates a server order (POST STOVE_SERVER_API_BILLING_ORDER).
	 */
	private static class OrderLoader extends LoadTask<OrderResult> {

		private Context mContext;
		private OrderEntity orderEntity;

		OrderLoader(Context context, OrderEntity orderEntity, OnLoadListener<OrderResult> listener) {
			super(listener);
			this.mContext = context;
			this.orderEntity = orderEntity;
		}

		@Override
		public OrderResult onTask() {
			OrderResult result = null;

			// Any exception becomes loadFail with code 39001, and onTask then returns null.
			try {
				StoveUrlRequest request = new StoveUrlRequest();
				result = (OrderResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_API_BILLING_ORDER, orderEntity, OrderResult.class, true);
			} catch (Exception e) {
				loadFail(39001, "Network Error.");
			}

			return result;
		}
	}
}
