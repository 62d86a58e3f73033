package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;

/**
 * Server answer with one platform item: its store item id, its price and whether it is a
 * subscription ("Y"/"N").
 */
public class ItemInfoResult extends BaseResult {

	private ItemInfoContext context;

	public ItemInfoResult() {
	}

	public ItemInfoContext getContext() {
		return context;
	}

	/**
	 * The "context" object of the answer.
	 */
	public static class ItemInfoContext {
		private String marketItemID;
		private String price;
		private String subscribe_yn;

		public String getMarketItemID() {
			return marketItemID;
		}
		public String getPrice() {
			return price;
		}
		public String getSubscribe_yn() {
			return subscribe_yn;
		}
	}
}
