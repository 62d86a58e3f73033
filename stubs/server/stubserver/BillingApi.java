package stubserver;

/*
 * The billing API (apis.gameplatform.example/billing/v2/...) of the platform stand-in: each game's
 * catalogue of cash items (seeded from billing.json) and the members' orders. It takes no payment:
 * an order is paid only when the SDK confirms it with what the store handed over.
 * GET  /billing/v2/item/market_game_id/{game}/item_type/CASH_ITEM: the game's item list.
 * GET  /billing/v2/item/item_id/{item}?market_game_id={game}: one item (store item id, price, subscribe_yn).
 * POST /billing/v2/order: a new order of an item for the signed-in member; answers its order id.
 * POST /billing/v2/order/confirm/iap: marks the order paid. A Play purchase sent with its signed
 * data (restore) counts only when signed with the game's billing key and carrying the order id.
 * PUT  /billing/v2/order/subscribe/info: the store's subscription status and dates of a paid order.
 * POST /billing/v2/order/subscribe/info: the member cancelled the subscription of an item.
 */

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class BillingApi {

	static final int INVALID_ITEM = 20011;
	static final int INVALID_ORDER = 20021;
	/** The order was confirmed before (the SDK then consumes the store copy and orders anew). */
	static final int ORDER_CONFIRMED = 20025;
	static final int VERIFICATION_FAILED = 20031;
	static final int NO_SUBSCRIPTION = 20041;

	/** A cash item of a game's catalogue; field names as in billing.json. */
	static class Item {
		String item_id;
		String item_name;
		String market_item_id;
		String price;
		String subscribe_yn;
	}

	/** An order of a member. */
	public static class Order {
		public final String order_id;
		public final String market_game_id;
		final Item item;
		/** ORDERED, PAID or CANCELLED (a subscription the member cancelled). */
		public volatile String status = "ORDERED";
		public volatile String market_order_id;
		/** The store's subscription status and dates (PUT subscribe/info). */
		public volatile String subscribe_status;
		public volatile String start_date;
		public volatile String end_date;

		Order(String orderId, String marketGameId, Item item) {
			this.order_id = orderId;
			this.market_game_id = marketGameId;
			this.item = item;
		}
	}

	/** billing.json: catalogue by market_game_id. */
	private static class BillingData {
		Map<String, Item[]> catalogues;
	}

	private final Platform platform;
	private final Map<String, Item[]> catalogues;
	private final AtomicLong nextOrder = new AtomicLong(100000);

	private BillingApi(Platform platform, Map<String, Item[]> catalogues) {
		this.platform = platform;
		this.catalogues = catalogues;
	}

	static void register(StubServer server, Platform platform) {
		File file = new File(Platform.dataDir(), "billing.json");
		BillingData data;
		try {
			data = StubServer.GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), BillingData.class);
		} catch (IOException e) {
			throw new IllegalStateException("stub server data not found: " + file, e);
		}
		final BillingApi api = new BillingApi(platform, data.catalogues);
		server.route(StubServer.API_HOST, "GET", "/billing/v2/item/market_game_id/([^/]+)/item_type/CASH_ITEM", api::itemList);
		server.route(StubServer.API_HOST, "GET", "/billing/v2/item/item_id/([^/]+)", api::itemInfo);
		server.route(StubServer.API_HOST, "POST", "/billing/v2/order", api::order);
		server.route(StubServer.API_HOST, "POST", "/billing/v2/order/confirm/iap", api::confirm);
		server.route(StubServer.API_HOST, "PUT", "/billing/v2/order/subscribe/info", api::subscribeInfo);
		server.route(StubServer.API_HOST, "POST", "/billing/v2/order/subscribe/info", api::subscribeCancel);
	}

	private StubServer.Answer itemList(StubServer.Request request) {
		if (StubServer.authorized(platform, request) == null) {
			return StubServer.tokenError();
		}
		Item[] items = catalogues.get(request.group(1));
		if (items == null) {
			return StubServer.Answer.json(StubServer.result(AuthApi.INVALID_GAME, "Invalid market_game_id."));
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Item item : items) {
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("item_id", item.item_id);
			entry.put("item_name", item.item_name);
			entry.put("market_item_id", item.market_item_id);
			entry.put("price", item.price);
			entry.put("subscribe_yn", item.subscribe_yn);
			list.add(entry);
		}
		Map<String, Object> context = new LinkedHashMap<String, Object>();
		context.put("item_info", list);
		Map<String, Object> answer = StubServer.result(0, "Success");
		answer.put("context", context);
		return StubServer.Answer.json(answer);
	}

	private StubServer.Answer itemInfo(StubServer.Request request) {
		if (StubServer.authorized(platform, request) == null) {
			return StubServer.tokenError();
		}
		Item item = item(query(request, "market_game_id"), request.group(1));
		if (item == null) {
			return StubServer.Answer.json(StubServer.result(INVALID_ITEM, "Invalid item_id."));
		}
		Map<String, Object> context = new LinkedHashMap<String, Object>();
		context.put("item_id", item.item_id);
		context.put("item_name", item.item_name);
		context.put("marketItemID", item.market_item_id);
		context.put("price", item.price);
		context.put("subscribe_yn", item.subscribe_yn);
		Map<String, Object> answer = StubServer.result(0, "Success");
		answer.put("context", context);
		return StubServer.Answer.json(answer);
	}

	private StubServer.Answer order(StubServer.Request request) {
		Platform.Member member = StubServer.authorized(platform, request);
		if (member == null) {
			return StubServer.tokenError();
		}
		JsonObject body = request.json();
		if (body == null) {
			return StubServer.Answer.status(400, "Bad Request");
		}
		String marketGameId = AuthApi.string(body, "market_game_id");
		Item item = item(marketGameId, AuthApi.string(body, "item_id"));
		if (item == null || !item.market_item_id.equals(AuthApi.string(body, "market_item_id"))) {
			return StubServer.Answer.json(StubServer.result(INVALID_ITEM, "Invalid item_id."));
		}
		Order order = new Order(String.valueOf(nextOrder.incrementAndGet()), marketGameId, item);
		member.orders.put(order.order_id, order);
		Map<String, Object> context = new LinkedHashMap<String, Object>();
		context.put("orderID", order.order_id);
		Map<String, Object> answer = StubServer.result(0, "Success");
		answer.put("context", context);
		return StubServer.Answer.json(answer);
	}

	private StubServer.Answer confirm(StubServer.Request request) {
		Platform.Member member = StubServer.authorized(platform, request);
		if (member == null) {
			return StubServer.tokenError();
		}
		JsonObject body = request.json();
		Order order = body == null ? null : member.orders.get(String.valueOf(AuthApi.string(body, "order_id")));
		if (order == null) {
			return StubServer.Answer.json(StubServer.result(INVALID_ORDER, "Invalid order."));
		}
		synchronized (order) {
			if (!"ORDERED".equals(order.status)) {
				return StubServer.Answer.json(StubServer.result(ORDER_CONFIRMED, "Order already confirmed."));
			}
			String originalJson = AuthApi.string(body, "original_json");
			if (originalJson != null && !signedForOrder(order, originalJson, AuthApi.string(body, "signature"))) {
				return StubServer.Answer.json(StubServer.result(VERIFICATION_FAILED, "Purchase verification failed."));
			}
			order.market_order_id = AuthApi.string(body, "market_order_id");
			order.status = "PAID";
		}
		return StubServer.Answer.json(StubServer.result(0, "Success"));
	}

	private StubServer.Answer subscribeInfo(StubServer.Request request) {
		Platform.Member member = StubServer.authorized(platform, request);
		if (member == null) {
			return StubServer.tokenError();
		}
		JsonObject body = request.json();
		Order order = body == null ? null : member.orders.get(String.valueOf(AuthApi.string(body, "order_id")));
		if (order == null || !"PAID".equals(order.status) || !"Y".equals(order.item.subscribe_yn)) {
			return StubServer.Answer.json(StubServer.result(INVALID_ORDER, "Invalid order."));
		}
		order.subscribe_status = AuthApi.string(body, "status_code");
		order.start_date = AuthApi.string(body, "start_date");
		order.end_date = AuthApi.string(body, "end_date");
		return StubServer.Answer.json(StubServer.result(0, "Success"));
	}

	private StubServer.Answer subscribeCancel(StubServer.Request request) {
		Platform.Member member = StubServer.authorized(platform, request);
		if (member == null) {
			return StubServer.tokenError();
		}
		JsonObject body = request.json();
		if (body == null || !String.valueOf(member.member_no).equals(AuthApi.string(body, "member_no"))) {
			return StubServer.Answer.json(StubServer.result(NO_SUBSCRIPTION, "No subscription of the item."));
		}
		boolean found = false;
		for (Order order : member.orders.values()) {
			if (order.item.item_id.equals(AuthApi.string(body, "item_id")) && "PAID".equals(order.status)
					&& "Y".equals(order.item.subscribe_yn)) {
				order.subscribe_status = AuthApi.string(body, "status_code");
				order.status = "CANCELLED";
				found = true;
			}
		}
		return StubServer.Answer.json(found ? StubServer.result(0, "Success")
				: StubServer.result(NO_SUBSCRIPTION, "No subscription of the item."));
	}

	private Item item(String marketGameId, String itemId) {
		Item[] items = marketGameId == null ? null : catalogues.get(marketGameId);
		for (Item item : items != null ? items : new Item[0]) {
			if (item.item_id.equals(itemId)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * A Play purchase counts for the order when its data is signed with the game's billing key and
	 * names the order's store item with the order id as payload.
	 */
	private boolean signedForOrder(Order order, String originalJson, String signature) {
		Platform.Game game = platform.game(order.market_game_id);
		if (game == null || game.in_app_billing_key == null || signature == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getDecoder().decode(game.in_app_billing_key)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(originalJson.getBytes(StandardCharsets.UTF_8));
			if (!verifier.verify(Base64.getDecoder().decode(signature))) {
				return false;
			}
			JsonObject purchase = StubServer.GSON.fromJson(originalJson, JsonObject.class);
			return order.item.market_item_id.equals(AuthApi.string(purchase, "productId"))
					&& order.order_id.equals(AuthApi.string(purchase, "developerPayload"));
		} catch (Exception e) {
			return false;
		}
	}

	/** A parameter of the request's query, decoded; null when absent. */
	private static String query(StubServer.Request request, String name) {
		return AuthApi.form(request.query, name);
	}
}
