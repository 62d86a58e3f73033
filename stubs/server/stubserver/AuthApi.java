package stubserver;

/*
 * The sign-in API (apis.gameplatform.example/auth/...) of the platform stand-in.
 * POST /auth/v2/init: JSON body with market_game_id; answers the game's market and company data
 * and the server time, or a non-zero return_code for a game the platform does not know.
 * POST /auth/v3/autologin (refresh token) and /auth/v3/login (member id and password, or a
 * sign-in service id): answer the member's account with new tokens, or the member's state
 * (dormant 11239, withdrawal pending 10172, banned 10122).
 * POST /auth/v2/valid_character: the signed-in member's character by number.
 * A signed-in answer also carries the game's notice (notice_info, notice_code 1) and, when the
 * game_version is below the game's versions, update_info (1 optional, 2 forced).
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class AuthApi {

	static final int INVALID_GAME = 10003;
	static final int INVALID_REFRESH_TOKEN = 10100;
	static final int NOT_MEMBER = 10102;
	static final int WRONG_PASSWORD = 10104;
	static final int BANNED = 10122;
	static final int WITHDRAWAL_PENDING = 10172;
	static final int DORMANT = 11239;
	static final int INVALID_CHARACTER = 10301;

	private AuthApi() {
	}

	static void register(StubServer server, final Platform platform) {
		server.route(StubServer.API_HOST, "POST", "/auth/v2/init", request -> init(platform, request));
		server.route(StubServer.API_HOST, "POST", "/auth/v3/autologin", request -> {
			JsonObject body = request.json();
			Platform.Member member = body == null ? null : platform.memberByRefreshToken(string(body, "refresh_token"));
			if (member == null) {
				return StubServer.Answer.json(StubServer.result(INVALID_REFRESH_TOKEN, "Invalid refresh token."));
			}
			return StubServer.Answer.json(signIn(platform, member, body));
		});
		server.route(StubServer.API_HOST, "POST", "/auth/v3/login", request -> {
			JsonObject body = request.json();
			if (body == null) {
				return StubServer.Answer.status(400, "Bad Request");
			}
			int type = body.has("login_type") ? body.get("login_type").getAsInt() : 1;
			Platform.Member member = platform.memberById(string(body, "member_id"));
			if (member == null || member.account_type != type) {
				return StubServer.Answer.json(StubServer.result(NOT_MEMBER, "Not a member."));
			}
			if (type == 1 && !member.password.equals(string(body, "password"))) {
				return StubServer.Answer.json(StubServer.result(WRONG_PASSWORD, "The e-mail or password is incorrect."));
			}
			return StubServer.Answer.json(signIn(platform, member, body));
		});
		server.route(StubServer.API_HOST, "POST", "/auth/v2/valid_character", request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			JsonObject body = request.json();
			if (member == null) {
				return StubServer.tokenError();
			}
			String no = body == null ? null : string(body, "character_no");
			String name = no == null ? null : member.characters.get(no);
			if (name == null) {
				return StubServer.Answer.json(StubServer.result(INVALID_CHARACTER, "Invalid character."));
			}
			Map<String, Object> answer = StubServer.result(0, "Success");
			answer.put("character_no", Long.parseLong(no));
			answer.put("character_name", name);
			return StubServer.Answer.json(answer);
		});
	}

	/** The sign-in answer for the member from its state: its account and new tokens, or why it cannot sign in. */
	static Map<String, Object> signIn(Platform platform, Platform.Member member) {
		Map<String, Object> answer;
		if (member.ban != null) {
			answer = StubServer.result(BANNED, "Restricted User");
			answer.put("notice_info", banNotice(member));
			return answer;
		}
		if (member.withdrawal_dt != null) {
			answer = StubServer.result(WITHDRAWAL_PENDING, "Withdrawal is pending.");
			answer.put("access_token", platform.issueAccessToken(member));
			answer.put("withdrawal_dt", member.withdrawal_dt);
			return answer;
		}
		answer = StubServer.result(member.dormant ? DORMANT : 0, member.dormant ? "Dormant account." : "Success");
		answer.put("account_info", accountInfo(platform, member));
		answer.put("access_token", platform.issueAccessToken(member));
		answer.put("expires_in", String.valueOf(platform.accessTokenExpiresIn));
		return answer;
	}

	/**
	 * The sign-in answer for the member signing in to the game of the request body (market_game_id,
	 * game_version): a signed-in answer also carries the game's notice and the update its version needs.
	 */
	static Map<String, Object> signIn(Platform platform, Platform.Member member, JsonObject body) {
		Map<String, Object> answer = signIn(platform, member);
		Platform.Game game = platform.game(string(body, "market_game_id"));
		if (game != null && Integer.valueOf(0).equals(answer.get("return_code"))) {
			if (game.notice != null) {
				answer.put("notice_info", SessionApi.gameNotice(game));
			}
			Map<String, Object> update = SessionApi.updateInfo(game, string(body, "game_version"));
			if (update != null) {
				answer.put("update_info", update);
			}
		}
		return answer;
	}

	/** A ban as notice_info: notice_code 3, notice_message "message|reason|duration". */
	static Map<String, Object> banNotice(Platform.Member member) {
		Map<String, Object> notice = new LinkedHashMap<String, Object>();
		notice.put("notice_code", 3);
		notice.put("notice_message", member.ban);
		return notice;
	}

	/** AccountInfo as the SDK reads it, with a new refresh token. */
	static Map<String, Object> accountInfo(Platform platform, Platform.Member member) {
		Map<String, Object> account = new LinkedHashMap<String, Object>();
		account.put("member_no", member.member_no);
		account.put("member_id", member.member_id);
		account.put("account_type", member.account_type);
		account.put("account_nickname", member.nickname);
		account.put("profile_img_url", member.profile_img_url);
		account.put("refresh_token", platform.issueRefreshToken(member));
		account.put("game_push_yn", member.game_push_yn);
		account.put("pwd_policy_yn", member.pwd_policy_yn);
		account.put("policy_agreement_yn", member.policy_agreement_yn);
		account.put("game_first_play_yn", member.game_first_play_yn);
		return account;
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
