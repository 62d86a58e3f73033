package stubserver;

/*
 * The sign-in API (apis.gameplatform.example/auth/...) of the platform stand-in.
 * POST /auth/v2/init: JSON body with market_game_id; answers the game's market and company data
 * and the server time, or a non-zero return_code for a game the platform does not know.
 * POST /auth/v3/autologin (refresh token) and /auth/v3/login (member id and password, or a
 * sign-in service id): answer the member's account with new tokens, or the member's state
 * (dormant 11239, withdrawal pending 10172, banned 10122).
 * POST /auth/v2/valid_character: the signed-in member's character by number.
 * POST /auth/v3/member (join), /auth/v2/valid_account, /auth/v2/member/password (find password),
 * /auth/v2/wakeup, /member/v2/unregister/cancel, /member/v2/set_member_agreement,
 * POST /member/v3/set_terms, GET /auth/v2/web_access_token and the change-password page
 * /auth/v2/password: the sign-in screens' calls, answered from and kept in the members' state.
 * A signed-in answer also carries the game's notice (notice_info, notice_code 1) and, when the
 * game_version is below the game's versions, update_info (1 optional, 2 forced).
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AuthApi {

	static final int INVALID_GAME = 10003;
	static final int INVALID_REFRESH_TOKEN = 11235;
	static final int EMAIL_EXISTS = 10124;
	static final int NOT_DORMANT = 11240;
	static final int NOT_MEMBER = 10102;
	static final int WRONG_PASSWORD = 10104;
	static final int BANNED = 10122;
	static final int WITHDRAWAL_PENDING = 10172;
	static final int DORMANT = 11239;
	static final int INVALID_CHARACTER = 10301;

	/** Web access tokens (change-password page) -> member no. */
	private static final Map<String, Long> webTokens = new ConcurrentHashMap<String, Long>();

	private AuthApi() {
	}

	static void register(StubServer server, final Platform platform) {
		server.route(StubServer.API_HOST, "POST", "/auth/v2/init", request -> init(platform, request));
		server.route(StubServer.API_HOST, "POST", "/auth/v3/autologin", request -> {
			JsonObject body = request.json();
			String token = body == null ? null : string(body, "refresh_token");
			if (token == null || token.isEmpty()) {
				// No saved session: no account, so the SDK opens its start screen.
				return StubServer.Answer.json(StubServer.result(0, "Success"));
			}
			Platform.Member member = platform.memberByRefreshToken(token);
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
		server.route(StubServer.API_HOST, "POST", "/auth/v2/valid_account", request -> {
			JsonObject body = request.json();
			String id = body == null ? null : string(body, "member_id");
			if (id == null) {
				return StubServer.Answer.status(400, "Bad Request");
			}
			boolean exists = platform.memberById(id) != null;
			Map<String, Object> answer = StubServer.result(0, "Success");
			answer.put("account_exist", exists ? "Y" : "N");
			answer.put("account_create_possible", !exists && id.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Y" : "N");
			return StubServer.Answer.json(answer);
		});
		server.route(StubServer.API_HOST, "POST", "/auth/v3/member", request -> join(platform, request.json()));
		server.route(StubServer.API_HOST, "POST", "/auth/v2/member/password", request -> {
			JsonObject body = request.json();
			Platform.Member member = body == null ? null : platform.memberById(string(body, "member_id"));
			if (member == null || member.account_type != 1) {
				return StubServer.Answer.json(StubServer.result(NOT_MEMBER, "Not a member."));
			}
			member.password_mails++;
			return StubServer.Answer.json(StubServer.result(0, "Success"));
		});
		server.route(StubServer.API_HOST, "POST", "/auth/v2/wakeup", request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			JsonObject body = request.json();
			if (member == null || body == null || !body.has("member_no") || body.get("member_no").getAsLong() != member.member_no) {
				return StubServer.tokenError();
			}
			if (!member.dormant) {
				return StubServer.Answer.json(StubServer.result(NOT_DORMANT, "Not a dormant account."));
			}
			member.dormant = false;
			return StubServer.Answer.json(StubServer.result(0, "Success"));
		});
		server.route(StubServer.API_HOST, "POST", "/member/v2/unregister/cancel", request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			if (member == null) {
				return StubServer.tokenError();
			}
			member.withdrawal_dt = null;
			return StubServer.Answer.json(StubServer.result(0, "Success"));
		});
		server.route(StubServer.API_HOST, "POST", "/member/v2/set_member_agreement", request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			JsonObject body = request.json();
			if (member == null) {
				return StubServer.tokenError();
			}
			if (body == null || !body.has("agreement_type")) {
				return StubServer.Answer.status(400, "Bad Request");
			}
			member.agreements.put(body.get("agreement_type").getAsString(), string(body, "agreement_yn"));
			agreed(member);
			return StubServer.Answer.json(StubServer.result(0, "Success"));
		});
		server.route(StubServer.API_HOST, "POST", "/member/v3/set_terms", request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			JsonObject body = request.json();
			if (member == null) {
				return StubServer.tokenError();
			}
			if (body == null || !body.has("terms_list")) {
				return StubServer.Answer.status(400, "Bad Request");
			}
			for (JsonElement e : body.getAsJsonArray("terms_list")) {
				JsonObject t = e.getAsJsonObject();
				member.agreements.put("term_" + t.get("term_seq").getAsString(), string(t, "agreement_yn"));
			}
			agreed(member);
			return StubServer.Answer.json(StubServer.result(0, "Success"));
		});
		server.route(StubServer.API_HOST, "GET", "/auth/v2/web_access_token", request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			if (member == null) {
				return StubServer.tokenError();
			}
			String token = "wt-" + UUID.randomUUID();
			webTokens.put(token, member.member_no);
			Map<String, Object> answer = StubServer.result(0, "Success");
			answer.put("token", token);
			return StubServer.Answer.json(answer);
		});
		server.route(StubServer.API_HOST, "GET", "/auth/v2/password", request -> {
			String token = query(request, "token");
			if (token == null || !webTokens.containsKey(token)) {
				return page(401, "Session expired", "<p>Open this page from the game again.</p>");
			}
			return page(200, "Change password", "<form method=\"post\" action=\"/auth/v2/password?token=" + token + "\">"
					+ "<input type=\"password\" name=\"password\"><button>Change</button></form>");
		});
		server.route(StubServer.API_HOST, "POST", "/auth/v2/password", request -> {
			Long no = webTokens.get(String.valueOf(query(request, "token")));
			Platform.Member member = no == null ? null : platform.member(no);
			String password = form(request.body, "password");
			boolean ok = member != null && password != null && password.length() >= 8 && !password.equals(member.password);
			if (ok) {
				member.password = password;
				member.pwd_policy_yn = "Y";
				webTokens.remove(query(request, "token"));
			}
			String next = "/auth/v2/password/" + (ok ? "modify_password_complete" : "modify_password_fail");
			return page(200, "Change password", "<a href=\"" + next + "\">Continue</a>");
		});
		server.route(StubServer.API_HOST, "GET", "/auth/v2/password/(modify_password_complete|modify_password_fail)", request ->
				page(200, "Change password", request.group(1).endsWith("complete") ? "<p>Your password has been changed.</p>" : "<p>The password could not be changed.</p>"));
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

	/** POST /auth/v3/member: a new member of the join type (0 guest, 1 e-mail, 2 Facebook, 9 Google) signed in. */
	private static StubServer.Answer join(Platform platform, JsonObject body) {
		if (body == null || !body.has("join_type")) {
			return StubServer.Answer.status(400, "Bad Request");
		}
		int type = body.get("join_type").getAsInt();
		String id = string(body, "member_id");
		if (type != 0 && (id == null || id.isEmpty())) {
			return StubServer.Answer.json(StubServer.result(NOT_MEMBER, "A member id is needed."));
		}
		if (type != 0 && platform.memberById(id) != null) {
			return StubServer.Answer.json(StubServer.result(EMAIL_EXISTS, "The account already exists."));
		}
		Platform.Member member = new Platform.Member();
		member.account_type = type;
		member.member_id = type == 0 ? null : id;
		member.password = type == 1 ? string(body, "password") : null;
		JsonElement user = body.get("user_info");
		String name = user != null && user.isJsonObject() ? string(user.getAsJsonObject(), "name") : null;
		member.nickname = name != null ? name : type == 0 ? "Guest" : id.replaceFirst("@.*", "");
		JsonElement list = body.get("terms_list");
		if (list != null && list.isJsonArray()) {
			for (JsonElement e : list.getAsJsonArray()) {
				member.agreements.put("term_" + e.getAsJsonObject().get("term_seq").getAsString(), string(e.getAsJsonObject(), "agreement_yn"));
			}
		}
		platform.add(member);
		return StubServer.Answer.json(signIn(platform, member, body));
	}

	/** The member has agreed to the terms: the next sign-in asks no more. */
	private static void agreed(Platform.Member member) {
		member.policy_agreement_yn = "Y";
		member.game_first_play_yn = "N";
	}

	private static String query(StubServer.Request request, String name) {
		return form(request.query, name);
	}

	/** A field of a query string or form body, decoded; null when absent. */
	static String form(String text, String name) {
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				try {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				} catch (IOException e) {
					return null;
				}
			}
		}
		return null;
	}

	private static StubServer.Answer page(int status, String title, String body) {
		return new StubServer.Answer(status, "text/html; charset=UTF-8",
				"<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
	}

	/** A string field of the body, trimmed; null when absent or not a string. */
	static String string(JsonObject body, String name) {
		JsonElement e = body.get(name);
		return e != null && e.isJsonPrimitive() ? e.getAsString().trim() : null;
	}
}
