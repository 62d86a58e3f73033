/*
 * Exercises the calls Unity makes after sign-in: character selection, heartbeat, game and
 * advertising push settings, the game access token, logout, unregister and access-token refresh.
 * Each test signs in through host.signIn, then issues host.call(apiId, json) and takes its single
 * answer with only(). Server-side state on the shared Platform member and game records is changed
 * inside try/finally and put back, because StubServer.platform() outlives each test. Heartbeat
 * tests move the main looper's clock with nextBeat. Token tests shorten accessTokenExpiresIn and
 * sleep in real time so the device sees its token as expired.
 */
package com.fenvozo.stovesdk;

import static com.fenvozo.stovesdk.StartJobsTest.only;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.fenvozo.stovesdk.fragment.BanFragment;
import com.fenvozo.stovesdk.fragment.NoticeFragment;
import com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.service.HeartbeatService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.Platform;
import stubserver.StubServer;

/** The signed-in calls, made as Unity makes them after initialize and sign-in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	private UnityHost host;

	@Before
	public void setUp() throws Exception {
		host = new UnityHost();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	private static Platform.Member member(String memberId) {
		// Returns the server's live member record for that id, so field writes on it change what
		// the server answers.
		return StubServer.platform().memberById(memberId);
	}

	/** Lets the heartbeat's next beat come due (the main looper's clock), then settles. */
	private void nextBeat() throws Exception {
		// One second beyond HEART_BEAT_TIME, so a beat posted with exactly that delay has come
		// due; settle then runs the work the beat started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.HEART_BEAT_TIME + 1000));
		host.settle();
	}

	@Test
	public void setCharacterLogsInStartsTheHeartbeatAndFetchesTheExitPopup() throws Exception {
		host.signIn("session@example.com", 2);
		// The answer carries "Paladin", the name the server holds for character 1, not the "mine"
		// sent in the request.
		JSONObject set = only(host.call(7, "{\"character_no\":1,\"character_name\":\"mine\"}"));
		assertEquals(set.toString(), 0, set.getInt("return_code"));
		assertEquals(1, set.getLong("character_no"));
		assertEquals("Paladin", set.getString("character_name"));
		assertTrue(Stove.isLogin());
		// runServices runs the services the SDK started, after which the heartbeat appears in
		// host.services and the exit-popup text is stored in StoveShare.
		host.runServices();
		assertTrue(host.services.containsKey(HeartbeatService.class.getName()));
		assertTrue(StoveShare.getCrossPromotionResult(host.plugin.get()).contains("Play Star Harbor"));

		// A non-numeric character_no and a request with no character_no both answer 39002.
		assertEquals(39002, only(host.call(7, "{\"character_no\":\"knight\"}")).getInt("return_code"));
		assertEquals(39002, only(host.call(7, "{\"character_name\":\"Paladin\"}")).getInt("return_code"));
	}

	@Test
	public void heartbeatBeatsOnlyWhileResumedAndItsBanLogsOut() throws Exception {
		host.signIn("screens@example.com", 1);
		host.runServices();
		Platform.Member member = member("screens@example.com");
		// A ban of three pipe-separated parts on the live record; the finally block clears it so
		// later sign-ins of this member are not banned.
		member.ban = "Restricted.|Cheating|30 days";
		try {
			// The beat that follows call 9991 opens no screen, while the beat that follows call
			// 9992 opens the ban screen.
			host.call(9991, null);
			host.runServices();
			nextBeat();
			assertTrue(host.screens.isEmpty());

			host.call(9992, null);
			host.runServices();
			nextBeat();
			assertTrue(host.topFragment() instanceof BanFragment);
			// A ban that the heartbeat finds ends in a logout answer (api 2, code 0), not the
			// sign-in's 39009.
			JSONObject logout = only(host.click("bt_ban_member_ok"));
			assertEquals(2, logout.getInt("api_id"));
			assertEquals(0, logout.getInt("return_code"));
			assertFalse(Stove.isLogin());
		} finally {
			member.ban = null;
		}
	}

	@Test
	public void heartbeatNoticeLogsOutWhenClosed() throws Exception {
		host.signIn("screens@example.com", 1);
		host.runServices();
		Platform.Game game = StubServer.platform().game("EXAMPLEGAME_GOOGLE");
		// The notice is set for one beat only and removed in finally before the checks; the screen
		// it opened stays up.
		game.notice = ServerAnswerScreensTest.notice();
		try {
			nextBeat();
		} finally {
			game.notice = null;
		}
		assertTrue(host.topFragment() instanceof NoticeFragment);
		// Here the notice button answers a logout (api 2) instead of the sign-in's 39004.
		JSONObject logout = only(host.click("bt_notice_notice"));
		assertEquals(2, logout.getInt("api_id"));
		assertEquals(0, logout.getInt("return_code"));
		assertFalse(Stove.isLogin());
	}

	@Test
	public void gamePushSetThenGet() throws Exception {
		host.signIn("session@example.com", 1);
		// Api 9 stores is_active and api 8 reads it back; a body using the key "active" instead
		// answers 39002.
		assertEquals(0, only(host.call(9, "{\"is_active\":false}")).getInt("return_code"));
		assertFalse(only(host.call(8, null)).getBoolean("is_active"));
		assertEquals(0, only(host.call(9, "{\"is_active\":true}")).getInt("return_code"));
		assertTrue(only(host.call(8, null)).getBoolean("is_active"));
		assertEquals(39002, only(host.call(9, "{\"active\":true}")).getInt("return_code"));
	}

	@Test
	public void advertisePushSetThenGet() throws Exception {
		host.signIn("session@example.com", 1);
		// Type 2 with "Y" is read back by api 22 as game_service_push_night_yn; a negative type or
		// an empty value answers 39002.
		JSONObject set = only(host.call(21, "{\"type\":2,\"value\":\"Y\"}"));
		assertEquals(set.toString(), 0, set.getInt("return_code"));
		assertEquals(21, set.getInt("api_id"));
		JSONObject got = only(host.call(22, null));
		assertEquals(22, got.getInt("api_id"));
		assertEquals("Y", got.getJSONObject("member_push_info").getString("game_service_push_night_yn"));
		host.call(21, "{\"type\":2,\"value\":\"N\"}");
		assertEquals("N", only(host.call(22, null)).getJSONObject("member_push_info").getString("game_service_push_night_yn"));

		assertEquals(39002, only(host.call(21, "{\"type\":-1,\"value\":\"Y\"}")).getInt("return_code"));
		assertEquals(39002, only(host.call(21, "{\"type\":1,\"value\":\"\"}")).getInt("return_code"));
	}

	@Test
	public void gameAccessTokenIsTheOneIssuedForTheMemberAndGame() throws Exception {
		host.signIn("session@example.com", 1);
		JSONObject token = only(host.call(10, null));
		assertEquals(token.toString(), 0, token.getInt("return_code"));
		// The token must equal the one the server keeps in game_access_tokens under the game id,
		// not merely be present.
		assertEquals(member("session@example.com").game_access_tokens.get("EXAMPLEGAME_GOOGLE"), token.getString("game_access_token"));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		host.signIn("session@example.com", 1);
		assertTrue(StoveSDKPluginActivity.getAutoLoginStatus());
		// After logout the auto login flag is off, and api 8 and api 10 both answer 39006.
		assertEquals(0, only(host.call(2, null)).getInt("return_code"));
		assertFalse(StoveSDKPluginActivity.getAutoLoginStatus());
		assertEquals(39006, only(host.call(8, null)).getInt("return_code"));
		assertEquals(39006, only(host.call(10, null)).getInt("return_code"));
		// Character selection has no login gate: with no session left the token gate answers.
		assertEquals(40000, only(host.call(7, "{\"character_no\":1}")).getInt("return_code"));
	}

	@Test
	public void unregisterLeavesAPendingWithdrawalThatTheNextSignInMeets() throws Exception {
		host.signIn("quitting@example.com", 1);
		Platform.Member member = member("quitting@example.com");
		try {
			// Api 3 answers 0, turns auto login off and sets withdrawal_dt on the server; the
			// finally block clears it again.
			assertEquals(0, only(host.call(3, null)).getInt("return_code"));
			assertFalse(StoveSDKPluginActivity.getAutoLoginStatus());
			assertNotNull(member.withdrawal_dt);

			// The next sign-in sends nothing and opens the dialog tagged "dialog2" on the top
			// screen.
			assertTrue(host.autoLogin("quitting@example.com").isEmpty());
			FragmentActivity screen = (FragmentActivity) host.screens.get(host.screens.size() - 1);
			assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("dialog2"));
		} finally {
			member.withdrawal_dt = null;
		}
	}

	@Test
	public void tokenExpiredOnTheDeviceIsRefreshedBeforeTheCall() throws Exception {
		Platform platform = StubServer.platform();
		// The old lifetime is kept so the finally block can restore it for later tests.
		long lifetime = platform.accessTokenExpiresIn;
		platform.accessTokenExpiresIn = 3000;
		try {
			host.signIn("session@example.com", 1);
			String old = StoveShare.getAccessToken(host.plugin.get());
			// A real sleep, not looper time, after which isValidAccessToken reports false and the
			// call has to refresh the token first.
			Thread.sleep(3000);
			assertFalse(Stove.isValidAccessToken(host.plugin.get()));
			assertEquals(0, only(host.call(10, null)).getInt("return_code"));
			// A different stored token shows the refresh happened before api 10 answered 0.
			assertNotEquals(old, StoveShare.getAccessToken(host.plugin.get()));
		} finally {
			platform.accessTokenExpiresIn = lifetime;
		}
	}

	@Test
	public void tokenRefreshThatCannotReachTheServerStillAnswers() throws Exception {
		Platform platform = StubServer.platform();
		long lifetime = platform.accessTokenExpiresIn;
		platform.accessTokenExpiresIn = 3000;
		try {
			host.signIn("session@example.com", 1);
		} finally {
			// Restored right after sign-in; the token already issued keeps its short life.
			platform.accessTokenExpiresIn = lifetime;
		}
		Thread.sleep(3000);
		// With the server stopped the refresh cannot succeed, yet the call still sends exactly one
		// answer, 40000; the server is restarted in finally for later tests.
		StubServer.stop();
		try {
			assertEquals(40000, only(host.call(10, null)).getInt("return_code"));
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void tokenRefusedByTheServerIsRefreshedAndRetriedUnlessTheSessionIsGone() throws Exception {
		host.signIn("session@example.com", 1);
		Platform.Member member = member("session@example.com");
		String old = StoveShare.getAccessToken(host.plugin.get());
		// The server refuses the current access token, yet api 8 answers 0 with a new token
		// stored, so the SDK refreshed and retried.
		StubServer.platform().expireAccessTokens(member);
		JSONObject push = only(host.call(8, null));
		assertEquals(push.toString(), 0, push.getInt("return_code"));
		assertNotEquals(old, StoveShare.getAccessToken(host.plugin.get()));

		// With the tokens revoked the refresh fails too, and the call answers 40000.
		StubServer.platform().revokeTokens(member);
		assertEquals(40000, only(host.call(8, null)).getInt("return_code"));
	}
}
