package stubserver;

/*
 * The sign-in API (apis.gameplatform.example/auth/...) of the platform stand-in.
 * POST /auth/v2/init: JSON body with market_game_id; answers the game's market and company data
 * and the server time, or a non-zero return_code for a game the platform does not know.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class AuthApi {

	static final int INVALID_GAME = 10003;

	private AuthApi() {
	}

	static void register(StubServer server, final Platform platform) {
		server.route(StubServer.API_HOST, "POST", "/auth/v2/init", request -> init(platform, request));
	}

	private static StubServer.Answer init(Platform platform, StubServer.Request request) {
		JsonObject body = request.json();
		if (body == null) {
			return StubServer.Answer.status(400, "Bad Request");
		}
		Platform.Game game = platform.game(string(body, "market_game_id"));
		if (game == null) {
			return StubServer.Answer.json(StubServer.result(INVALID_GAME, "Invalid market_game_id."));
		}
		Map<String, Object> answer = StubServer.result(0, "Success");
		answer.put("market_type", game.market_type);
		answer.put("in_app_billing_key", game.in_app_billing_key);
		answer.put("company_id", game.company_id);
		answer.put("company_name", game.company_name);
		answer.put("company_image", game.company_image);
		answer.put("sms_ad_policy_yn", game.sms_ad_policy_yn);
		answer.put("accept_overseas_transfer", game.accept_overseas_transfer);
		answer.put("server_timestamp", String.valueOf(System.currentTimeMillis()));
		return StubServer.Answer.json(answer);
	}

	/** A string field of the body, trimmed; null when absent or not a string. */
	static String string(JsonObject body, String name) {
		JsonElement e = body.get(name);
		return e != null && e.isJsonPrimitive() ? e.getAsString().trim() : null;
	}
}
