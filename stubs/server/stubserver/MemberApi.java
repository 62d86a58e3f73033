package stubserver;

/*
 * The member calls of the platform stand-in (API host) that the settings screens make:
 * GET /member/v2/setting/certified_email/member_no/<no> (is the e-mail verified, is a mail pending),
 * POST /auth/v2/member/<no>/email {email} (sends a verification mail: records it pending for a day),
 * POST /member/v2/check_password {password} (10101 when it is not the member's),
 * POST /member/v2/register (a guest becomes a regular member: e-mail and password; 10124 when the
 * e-mail is taken) and GET /member/v3/get_terms/<type>/<version>/<lang> (the game's terms, each with
 * its page on the SDK-web host). Also seeds the launch-UI members of data/launchui.json.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class MemberApi {

	static final int INVALID_PARAMS = 10001;
	static final int NOT_MEMBER = 10102;
	static final int PASSWORD_MISMATCH = 10101;
	static final int EMAIL_EXISTS = 10124;
	static final int EMAIL_OF_OTHER_MEMBER = 10140;
	static final long MAIL_VALID_MS = 24L * 60 * 60 * 1000;

	/** Member no -> when the pending verification mail expires. */
	final Map<Long, Long> pendingMail = new ConcurrentHashMap<Long, Long>();
	/** Member no -> e-mail address verified. */
	final Map<Long, String> certifiedEmail = new ConcurrentHashMap<Long, String>();

	private MemberApi() {
	}

	static void register(StubServer server, final Platform platform) {
		final JsonObject data = SdkWebApi.data();
		final MemberApi api = new MemberApi();
		for (Platform.Member member : StubServer.GSON.fromJson(data.get("members"), Platform.Member[].class)) {
			platform.add(member);
		}
		server.route(StubServer.API_HOST, "GET", "/member/v2/setting/certified_email/member_no/(\\d+)", request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			if (member == null || member.member_no != Long.parseLong(request.group(1))) {
				return StubServer.tokenError();
			}
			Long expires = api.pendingMail.get(member.member_no);
			Map<String, Object> answer = StubServer.result(0, "Success");
			answer.put("certified_email", api.certifiedEmail.containsKey(member.member_no));
			answer.put("expires_in", expires == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date(expires)));
			answer.put("valid_date", expires != null && expires > System.currentTimeMillis());
			return StubServer.Answer.json(answer);
		});
		server.route(StubServer.API_HOST, "POST", "/auth/v2/member/(\\d+)/email", request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			JsonObject body = request.json();
			if (member == null || member.member_no != Long.parseLong(request.group(1))) {
				return StubServer.tokenError();
			}
			String email = body == null ? null : AuthApi.string(body, "email");
			Platform.Member owner = email == null ? null : platform.memberById(email);
			if (owner == null) {
				return StubServer.Answer.json(StubServer.result(NOT_MEMBER, "Not a member's e-mail."));
			}
			if (owner != member) {
				return StubServer.Answer.json(StubServer.result(EMAIL_OF_OTHER_MEMBER, "The e-mail belongs to another member."));
			}
			api.pendingMail.put(member.member_no, System.currentTimeMillis() + MAIL_VALID_MS);
			return StubServer.Answer.json(StubServer.result(0, "Success"));
		});
		server.route(StubServer.API_HOST, "POST", "/member/v2/check_password", request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			JsonObject body = request.json();
			if (member == null) {
				return StubServer.tokenError();
			}
			boolean same = body != null && member.password != null && member.password.equals(AuthApi.string(body, "password"));
			return StubServer.Answer.json(same ? StubServer.result(0, "Success") : StubServer.result(PASSWORD_MISMATCH, "Password mismatch."));
		});
		server.route(StubServer.API_HOST, "POST", "/member/v2/register", request -> {
			Platform.Member member = StubServer.authorized(platform, request);
			JsonObject body = request.json();
			if (member == null) {
				return StubServer.tokenError();
			}
			String id = body == null ? null : AuthApi.string(body, "member_id");
			String password = body == null ? null : AuthApi.string(body, "password");
			if (member.account_type != 0 || id == null || password == null || password.isEmpty()) {
				return StubServer.Answer.json(StubServer.result(INVALID_PARAMS, "Only a guest registers, with e-mail and password."));
			}
			if (platform.memberById(id) != null) {
				return StubServer.Answer.json(StubServer.result(EMAIL_EXISTS, "The e-mail is already registered."));
			}
			member.member_id = id;
			member.password = password;
			member.account_type = body.get("join_type").getAsInt();
			return StubServer.Answer.json(AuthApi.signIn(platform, member));
		});
		server.route(StubServer.API_HOST, "GET", "/member/v3/get_terms/(\\d+)/[^/]+/[^/]+", request -> {
			if (StubServer.authorized(platform, request) == null) {
				return StubServer.tokenError();
			}
			String marketGameId = request.query == null ? null : request.query.replaceFirst(".*market_game_id=([^&]*).*", "$1");
			Platform.Game game = platform.game(marketGameId);
			if (game == null) {
				return StubServer.Answer.json(StubServer.result(INVALID_PARAMS, "Invalid market_game_id."));
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (JsonElement e : data.getAsJsonArray("terms")) {
				JsonObject term = e.getAsJsonObject();
				if (term.get("game_id").getAsString().equals(game.game_id)) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("title", term.get("title").getAsString());
					item.put("title_sub", term.get("title_sub").getAsString());
					item.put("term_url", SdkWebApi.SDKWEB_URL + "/terms/game_id/" + game.game_id + "/" + term.get("kind").getAsString());
					list.add(item);
				}
			}
			Map<String, Object> answer = StubServer.result(0, "Success");
			answer.put("terms_info_list", list);
			return StubServer.Answer.json(answer);
		});
	}
}
