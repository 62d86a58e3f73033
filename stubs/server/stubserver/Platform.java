package stubserver;

/*
 * In-memory state of the platform stand-in (see StubServer): the games it knows, the online
 * setting files its config CDN holds, the members and the tokens it issued. Seeded from the data
 * directory: games.json (one entry per market game), members.json (settings and members) and
 * sdkconfig/<package>/<version>/sdkconfig.json.
 */

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Platform {

	/** A game as the platform registers it; field names as in games.json. */
	public static class Game {
		String market_game_id;
		String game_id;
		/** GOOGLE_PLAY, NHN_N_STORE or SKT_T_STORE; a run (a test) may pick another before initialize. */
		public String market_type;
		/** Public key that the Play store signs purchases with; null gives initialize no billing key. */
		public String in_app_billing_key;
		String company_id;
		String company_name;
		String company_image;
		String sms_ad_policy_yn;
		String accept_overseas_transfer;
		/** The notice every sign-in and heartbeat shows (maintenance): notice_title, notice_message, notice_url; null for none. */
		public Map<String, String> notice;
		/** Newest app version: a game_version below it is offered an update (update_code 1). */
		public String update_version;
		/** Oldest app version still allowed: a game_version below it must update (update_code 2). */
		public String update_required_version;
		public String update_url;
	}

	/** A platform member; field names as in members.json. account_type: 0 guest, 1 e-mail, 2 Facebook, 9 Google. */
	public static class Member {
		public long member_no;
		public String member_id;
		public String password;
		public int account_type;
		public String nickname;
		public String profile_img_url;
		public String pwd_policy_yn = "Y";
		public String policy_agreement_yn = "Y";
		public String game_first_play_yn = "N";
		public String game_push_yn = "Y";
		public String game_push_night_yn = "N";
		/** "<character no>/<pm_master_seq>" of each exit-popup promotion the member joined. */
		public java.util.Set<String> promotions_joined = ConcurrentHashMap.newKeySet();
		/** A dormant member answers 11239 until woken up. */
		public boolean dormant;
		/** Set while a withdrawal is pending (10172); null otherwise. */
		public String withdrawal_dt;
		/** "message|reason|duration" of a ban (10122); null when not banned. */
		public String ban;
		/** Agreements the member gave: agreement type or "term_<seq>" -> "Y"/"N". */
		public Map<String, String> agreements = new ConcurrentHashMap<String, String>();
		/** Password-reset mails sent to the member. */
		public int password_mails;
		/** The member's game characters: number -> name. */
		public Map<String, String> characters = new ConcurrentHashMap<String, String>();
		/** The game access token last issued to the member, by market_game_id. */
		public Map<String, String> game_access_tokens = new ConcurrentHashMap<String, String>();
		/** The member's billing orders by order id (BillingApi). */
		public Map<String, BillingApi.Order> orders = new ConcurrentHashMap<String, BillingApi.Order>();
		/** MyRing: the status message, the profile pictures (main first, at most four), the SMS-certified phone and the linked Facebook id. */
		public String status_message;
		public List<String> profile_images = new ArrayList<String>();
		public String certified_phone_number;
		public String facebook_id;
	}

	/** An access token the platform issued. */
	static class Session {
		final long memberNo;
		final long expiresAt;

		Session(long memberNo, long expiresAt) {
			this.memberNo = memberNo;
			this.expiresAt = expiresAt;
		}
	}

	/** members.json: token lifetime and the seeded members. */
	private static class MemberData {
		long access_token_expires_in;
		Member[] members;
	}

	/** Lifetime of an access token in milliseconds, as the SDK reads expires_in; tests may shorten it. */
	public long accessTokenExpiresIn;
	private final AtomicLong nextMemberNo = new AtomicLong(1000);
	private final Map<Long, Member> members = new ConcurrentHashMap<Long, Member>();
	/** Refresh token -> member no. */
	private final Map<String, Long> refreshTokens = new ConcurrentHashMap<String, Long>();
	private final Map<String, Session> accessTokens = new ConcurrentHashMap<String, Session>();

	/** By market_game_id. */
	private final Map<String, Game> games = new ConcurrentHashMap<String, Game>();
	/** Online setting file text by "<package>/<version>". */
	private final Map<String, String> sdkConfigs = new ConcurrentHashMap<String, String>();

	/** System property stubserver.data, else stubs/server/data under the working directory. */
	public static File dataDir() {
		return new File(System.getProperty("stubserver.data", "stubs/server/data")).getAbsoluteFile();
	}

	static Platform load(File dir) throws IOException {
		if (!dir.isDirectory()) {
			throw new IOException("stub server data not found: " + dir + " (set -Dstubserver.data)");
		}
		Platform platform = new Platform();
		Game[] games = StubServer.GSON.fromJson(read(new File(dir, "games.json")), Game[].class);
		for (Game game : games) {
			platform.games.put(game.market_game_id, game);
		}
		MemberData data = StubServer.GSON.fromJson(read(new File(dir, "members.json")), MemberData.class);
		platform.accessTokenExpiresIn = data.access_token_expires_in;
		for (Member member : data.members) {
			platform.add(member);
		}
		File[] packages = new File(dir, "sdkconfig").listFiles();
		for (File pkg : packages != null ? packages : new File[0]) {
			File[] versions = pkg.listFiles();
			for (File version : versions != null ? versions : new File[0]) {
				File file = new File(version, "sdkconfig.json");
				if (file.isFile()) {
					platform.sdkConfigs.put(pkg.getName() + "/" + version.getName(), read(file));
				}
			}
		}
		return platform;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public Game game(String marketGameId) {
		return marketGameId == null ? null : games.get(marketGameId);
	}

	/** Puts the setting file for that package and app version; null text removes it. */
	public void putSdkConfig(String packageName, String version, String text) {
		if (text == null) {
			sdkConfigs.remove(packageName + "/" + version);
		} else {
			sdkConfigs.put(packageName + "/" + version, text);
		}
	}

	/** The setting file for that package and app version, or null when there is none. */
	public String sdkConfig(String packageName, String version) {
		return sdkConfigs.get(packageName + "/" + version);
	}

	/** Adds a member; one without a number gets the next free one. */
	public Member add(Member member) {
		if (member.member_no <= 0) {
			member.member_no = nextMemberNo.incrementAndGet();
		}
		members.put(member.member_no, member);
		return member;
	}

	public Member member(long memberNo) {
		return members.get(memberNo);
	}

	/** The member with that sign-in id (e-mail or sign-in service id), or null. */
	public Member memberById(String memberId) {
		for (Member member : members.values()) {
			if (member.member_id != null && member.member_id.equalsIgnoreCase(memberId)) {
				return member;
			}
		}
		return null;
	}

	public List<Member> members() {
		return new ArrayList<Member>(members.values());
	}

	/** Issues a refresh token for the member. */
	public String issueRefreshToken(Member member) {
		String token = "rt-" + UUID.randomUUID();
		refreshTokens.put(token, member.member_no);
		return token;
	}

	/** The member a refresh token was issued for, or null. */
	public Member memberByRefreshToken(String token) {
		Long no = token == null ? null : refreshTokens.get(token);
		return no == null ? null : members.get(no);
	}

	/** Drops every token of the member (logout, unregister). */
	public void revokeTokens(Member member) {
		refreshTokens.values().removeIf(no -> no == member.member_no);
		accessTokens.values().removeIf(s -> s.memberNo == member.member_no);
	}

	/** Issues an access token that expires after accessTokenExpiresIn. */
	public String issueAccessToken(Member member) {
		String token = "at-" + UUID.randomUUID();
		accessTokens.put(token, new Session(member.member_no, System.currentTimeMillis() + accessTokenExpiresIn));
		return token;
	}

	/** The member of an access token that is known and not expired, or null. */
	public Member memberByAccessToken(String token) {
		Session session = token == null ? null : accessTokens.get(token);
		return session == null || session.expiresAt < System.currentTimeMillis() ? null : members.get(session.memberNo);
	}

	/** Makes every access token of the member expire now (tests of the refresh path). */
	public void expireAccessTokens(Member member) {
		accessTokens.replaceAll((t, s) -> s.memberNo == member.member_no ? new Session(s.memberNo, 0) : s);
	}
}
