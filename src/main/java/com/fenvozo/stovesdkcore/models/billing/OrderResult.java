package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;

/**
 * Server answer to a new order, holding the platform order id that the store purchase carries as
 * its payload.
 */
public class OrderResult extends BaseResult {

	private OrderContext context;

	public OrderResult() {
	}

	public OrderContext getContext() {
		return context;
	}

	/**
	 * The "context" object of the answer.
	 */
	public static class OrderContext {
		private String orderID;

		public String getOrderID() {
			return orderID;
		}
	}
}
