package com.fenvozo.stovesdkcore.models;

import java.util.List;

/**
 * Server answer with the game's market items, also sent on to the game as it is. The four-argument
 * constructor builds the error answer for the game when there is no list to send.
 */
public class GetMarketGameListResult extends BaseResult {

	private GameListContext context;

	public GetMarketGameListResult() {
	}

	public GetMarketGameListResult(int apiId, String requestId, int return_code, String return_message) {
		super(apiId, requestId, return_code, return_message);
	}

	public GameListContext getContext() {
		return context;
	}

	/**
	 * The "context" object of the answer, holding the item list.
	 */
	public static class GameListContext {
		private List<ItemInfoModel> item_info;

		public List<ItemInfoModel> getItem_info() {
			return item_info;
		}
	}
}
