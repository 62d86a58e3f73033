package stubserver;

/*
 * The signed-in calls (apis.gameplatform.example) of the platform stand-in. Each one needs the
 * access token the platform issued (Authorization header); an unknown or expired one gets 90001.
 * POST /auth/v2/heartbeat: 0, with the member's ban (10122) or the game's notice as notice_info.
 * GET/PUT /member/v2/.../push/member_no/N/market_game_id/G[/active/B]: the member's game push state
 * (game_push_yn, which /member/v3/pushInfo type 1 also sets: PromotionAndPushApi).
 * POST /auth/v2/game_access_token: a new game access token for the member and market_game_id.
 * POST /auth/v2/logout, /member/v2/unregister: drop the member's tokens; unregister also starts
 * the withdrawal (WITHDRAWAL_DAYS), which the next sign-in answers with 10172.
 * POST /auth/v2/refresh_accesstoken (refresh token, no access token): a new access token.
 * Also the game's notice and update_info that AuthApi's sign-in answers carry.
 */

import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class SessionApi {

	static final int WITHDRAWAL_DAYS = 7;

	private SessionApi() {
	}

	/** A signed-in call: the member of the request's access token, else the token error. */
	private interface Call {
		StubServer.Answer handle(Platform.Member member, StubServer.Request request) throws IOException;
	}

	private static void route(StubServer server, final Platform platform, String method, String path, final Call call) {
		server.route(StubServer.API_HOST, method, path, request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			return member == null ? StubServer.tokenError() : call.handle(member, request);
		});
	}

	static void register(StubServer server, final Platform platform) {
		route(server, platform, "POST", "/auth/v2/heartbeat", (member, request) -> {
			if (member.ban != null) {
				Map<String, Object> answer = StubServer.result(AuthApi.BANNED, "Restricted User");
				answer.put("notice_info", AuthApi.banNotice(member));
				return StubServer.Answer.json(answer);
			}
			Platform.Game game = game(platform, request);
			Map<String, Object> answer = StubServer.result(0, "Success");
			if (game != null && game.notice != null) {
				answer.put("notice_info", gameNotice(game));
			}
			return StubServer.Answer.json(answer);
		});
		route(server, platform, "GET", "/member/v2/status/service/push/member_no/(\\d+)/market_game_id/([^/]+)", (member, request) -> {
			if (Long.parseLong(request.group(1)) != member.member_no) {
				return StubServer.tokenError();
			}
			Map<String, Object> answer = StubServer.result(0, "Success");
			answer.put("is_active", "Y".equals(member.game_push_yn));
			return StubServer.Answer.json(answer);
		});
		route(server, platform, "PUT", "/member/v2/setting/service/push/member_no/(\\d+)/market_game_id/([^/]+)/active/(true|false)", (member, request) -> {
			if (Long.parseLong(request.group(1)) != member.member_no) {
				return StubServer.tokenError();
			}
			member.game_push_yn = Boolean.parseBoolean(request.group(3)) ? "Y" : "N";
			return StubServer.Answer.json(StubServer.result(0, "Success"));
		});
		route(server, platform, "POST", "/auth/v2/game_access_token", (member, request) -> {
			Platform.Game game = game(platform, request);
			if (game == null) {
				return StubServer.Answer.json(StubServer.result(AuthApi.INVALID_GAME, "Invalid market_game_id."));
			}
			String token = "gat-" + UUID.randomUUID();
			member.game_access_tokens.put(game.market_game_id, token);
			Map<String, Object> answer = StubServer.result(0, "Success");
			answer.put("game_access_token", token);
			return StubServer.Answer.json(answer);
		});
		route(server, platform, "POST", "/auth/v2/logout", (member, request) -> {
			platform.revokeTokens(member);
			return StubServer.Answer.json(StubServer.result(0, "Success"));
		});
		route(server, platform, "POST", "/member/v2/unregister", (member, request) -> {
			platform.revokeTokens(member);
			member.withdrawal_dt = LocalDate.now().plusDays(WITHDRAWAL_DAYS).toString();
			return StubServer.Answer.json(StubServer.result(0, "Success"));
		});
		server.route(StubServer.API_HOST, "POST", "/auth/v2/refresh_accesstoken", request -> {
			JsonObject body = request.json();
			Platform.Member member = body == null ? null : platform.memberByRefreshToken(AuthApi.string(body, "refresh_token"));
			if (member == null) {
				return StubServer.Answer.json(StubServer.result(AuthApi.INVALID_REFRESH_TOKEN, "Invalid refresh token."));
			}
			Map<String, Object> answer = StubServer.result(0, "Success");
			answer.put("access_token", platform.issueAccessToken(member));
			answer.put("expires_in", String.valueOf(platform.accessTokenExpiresIn));
			answer.put("account_info", AuthApi.accountInfo(platform, member));
			return StubServer.Answer.json(answer);
		});
	}

	/** The game of the request body's market_game_id, or null. */
	private static Platform.Game game(Platform platform, StubServer.Request request) {
		JsonObject body = request.json();
		return body == null ? null : platform.game(AuthApi.string(body, "market_game_id"));
	}

	/** The game's notice as notice_info (notice_code 1). */
	static Map<String, Object> gameNotice(Platform.Game game) {
		Map<String, Object> notice = new LinkedHashMap<String, Object>(game.notice);
		notice.put("notice_code", 1);
		return notice;
	}

	/** The update a game_version needs as update_info (1 optional, 2 forced), or null for none. */
	static Map<String, Object> updateInfo(Platform.Game game, String version) {
		int code = below(version, game.update_required_version) ? 2 : below(version, game.update_version) ? 1 : 0;
		if (code == 0) {
			return null;
		}
		Map<String, Object> update = new LinkedHashMap<String, Object>();
		update.put("update_code", code);
		update.put("update_version", game.update_version);
		update.put("update_url", game.update_url);
		return update;
	}

	/** Whether the dotted version is below the limit (false without either). */
	private static boolean below(String version, String limit) {
		if (version == null || limit == null) {
			return false;
		}
		String[] a = version.split("\\."), b = limit.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = part(a, i), y = part(b, i);
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	private static int part(String[] parts, int i) {
		return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
	}
}
