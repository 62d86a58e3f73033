package stubserver;

/*
 * Exit-popup promotion and member push info of the platform stand-in (API host):
 * GET /event/promotion/getExitInfo: the game's exit promotion (its page on the SDK-web host, button
 * text, link) and the other games; POST /event/promotion/join {nickname_no, pm_master_seq}: records
 * on the member that the character joined the promotion (a second join of the same one answers 10160).
 * GET / PUT /member/v3/pushInfo ({type: 1 game push | 2 night push, value: "Y" | "N"}): the member's
 * push consent, kept on the member (game_push_yn, game_push_night_yn).
 * The promotion, its game and the other games come from data/launchui.json.
 */

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class PromotionAndPushApi {

	static final int INVALID_PARAMS = 10001;
	static final int ALREADY_JOINED = 10160;

	private PromotionAndPushApi() {
	}

	static void register(StubServer server, final Platform platform) {
		final JsonObject data = SdkWebApi.data();
		server.route(StubServer.API_HOST, "GET", "/event/promotion/getExitInfo", request -> {
			if (StubServer.authorized(platform, request) == null) {
				return StubServer.tokenError();
			}
			JsonObject promotion = data.getAsJsonObject("exit_promotion").deepCopy();
			promotion.addProperty("img_url", SdkWebApi.SDKWEB_URL + "/exitpopup/view/market_game_id/"
					+ promotion.remove("market_game_id").getAsString() + "/screen/portrait");
			Map<String, Object> answer = StubServer.result(0, "Success");
			answer.put("promotion_info", promotion);
			answer.put("gamemore_info", data.getAsJsonArray("other_games"));
			return StubServer.Answer.json(answer);
		});
		server.route(StubServer.API_HOST, "POST", "/event/promotion/join", request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			JsonObject body = request.json();
			if (member == null) {
				return StubServer.tokenError();
			}
			if (body == null || !body.has("pm_master_seq")
					|| body.get("pm_master_seq").getAsInt() != data.getAsJsonObject("exit_promotion").get("pm_master_seq").getAsInt()) {
				return StubServer.Answer.json(StubServer.result(INVALID_PARAMS, "Unknown promotion."));
			}
			String join = body.get("nickname_no").getAsLong() + "/" + body.get("pm_master_seq").getAsInt();
			return StubServer.Answer.json(member.promotions_joined.add(join) ? StubServer.result(0, "Success")
					: StubServer.result(ALREADY_JOINED, "Already joined."));
		});
		server.route(StubServer.API_HOST, "GET", "/member/v3/pushInfo", request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			return member == null ? StubServer.tokenError() : StubServer.Answer.json(pushInfo(member));
		});
		server.route(StubServer.API_HOST, "PUT", "/member/v3/pushInfo", request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			JsonObject body = request.json();
			if (member == null) {
				return StubServer.tokenError();
			}
			String value = body == null ? null : AuthApi.string(body, "value");
			int type = body == null || !body.has("type") ? -1 : body.get("type").getAsInt();
			if (!"Y".equals(value) && !"N".equals(value) || type != 1 && type != 2) {
				return StubServer.Answer.json(StubServer.result(INVALID_PARAMS, "Invalid type or value."));
			}
			if (type == 1) {
				member.game_push_yn = value;
			} else {
				member.game_push_night_yn = value;
			}
			return StubServer.Answer.json(pushInfo(member));
		});
	}

	private static Map<String, Object> pushInfo(Platform.Member member) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("game_service_push_yn", member.game_push_yn);
		info.put("game_service_push_night_yn", member.game_push_night_yn);
		Map<String, Object> answer = StubServer.result(0, "Success");
		answer.put("member_push_info", info);
		return answer;
	}
}
