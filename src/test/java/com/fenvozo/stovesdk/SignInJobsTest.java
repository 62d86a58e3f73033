/*
 * Drives every sign-in path the player can take under Robolectric: the start screen, e-mail login,
 * sign-up with terms, password reset, two third-party buttons, guest login, easy login from recent
 * accounts, first-play terms, the password-change page, and the dormant and withdrawal dialogs.
 * setUp initializes with api 0; tests then open the screens with api 1 or 16. Views are found by
 * the text or hint of a string resource, or by the drawable they show, on the newest activity.
 * Taps come a second apart and are followed by settle, and Unity's answers are read from
 * UnityPlayer.sentMessages. restart builds a new host while StoveShare and StoveFile data stay, so
 * tests see what a later launch does with a saved session; savedSession plants a server-issued
 * refresh token to skip the login screen.
 */
package com.fenvozo.stovesdk;

import static com.fenvozo.stovesdk.StartJobsTest.only;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvozo.stovesdk.fragment.ChangePasswdFragment;
import com.fenvozo.stovesdk.fragment.EasyLoginFragment;
import com.fenvozo.stovesdk.fragment.FindPasswordFragment;
import com.fenvozo.stovesdk.fragment.JoinFragment;
import com.fenvozo.stovesdk.fragment.LoginFragment;
import com.fenvozo.stovesdk.fragment.StartFragment;
import com.fenvozo.stovesdk.fragment.TermsDetailFragment;
import com.fenvozo.stovesdk.fragment.UserAgreeFragment;
import com.fenvozo.stovesdk.fragment.UserAgreeNewFragment;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.S;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Platform;
import stubserver.StubServer;

/** The sign-in jobs (api 1, 16 and the sign-in screens), as Unity and the player run them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	/**
	 * Not final: restart replaces it, and every helper reads the current one.
	 */
	private UnityHost host;

	@Before
	public void setUp() throws Exception {
		host = new UnityHost();
		// Each test starts from an initialized plugin, as Unity runs api 0 with an empty object
		// before anything else.
		host.call(0, "{}");
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	@Test
	public void autoLoginWithNoSessionOpensTheStartScreen() throws Exception {
		// No answer is sent while the start screen waits for the player.
		assertEquals(0, host.call(1, null).size());
		assertTrue(host.topFragment() instanceof StartFragment);
	}

	@Test
	public void stoveLoginAnswersTheMemberAndClosesTheScreen() throws Exception {
		host.call(1, null);
		click(art("btn_stove_normal"));
		assertTrue(host.topFragment() instanceof LoginFragment);
		type("login_ui_input_email", "player@example.com");
		type("login_ui_input_password", "Passw0rd!");
		JSONObject answer = answerTo(text("login_ui_button_login"));
		assertEquals(answer.toString(), 0, answer.getInt("return_code"));
		assertEquals(1, answer.getInt("api_id"));
		assertTrue(answer.has("request_id"));
		assertEquals(101, answer.getJSONObject("login_info").getLong("memberNo"));
		assertTrue(screen().isFinishing());
	}

	@Test
	public void loginRefusesMalformedFieldsAndShowsTheServersErrorForAWrongPassword() throws Exception {
		host.call(1, null);
		click(art("btn_stove_normal"));
		// An address with no dot in its domain keeps login disabled, and so does an empty
		// password, whatever the other field holds.
		type("login_ui_input_email", "player@example");
		type("login_ui_input_password", "Passw0rd!");
		assertFalse(text("login_ui_button_login").isEnabled());
		type("login_ui_input_email", "player@example.com");
		type("login_ui_input_password", "");
		assertFalse(text("login_ui_button_login").isEnabled());
		type("login_ui_input_password", "Wrong0000");
		// A wrong password sends Unity nothing; the server's error text shows in an alert and the
		// login screen stays.
		int before = sent();
		click(text("login_ui_button_login"));
		assertEquals(before, sent());
		assertEquals("The e-mail or password is incorrect.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(host.topFragment() instanceof LoginFragment);
	}

	@Test
	public void loginPasswordTakesSixCharactersAndKeepsHangulOut() throws Exception {
		host.call(1, null);
		click(art("btn_stove_normal"));
		type("login_ui_input_email", "player@example.com");
		// The field drops the trailing Hangul character as it is set, and a six-character password
		// is enough to enable login.
		type("login_ui_input_password", "Passw0rd\ud55c");
		assertFalse(text("login_ui_input_password").getText().toString().contains("\ud55c"));
		type("login_ui_input_password", "Pass01");
		assertTrue(text("login_ui_button_login").isEnabled());
	}

	@Test
	public void dormantMemberLoggingInSeesTheServersMessage() throws Exception {
		host.call(1, null);
		click(art("btn_stove_normal"));
		// Dormant here means only that the server's message is shown; the saved-session path
		// further down wakes the member instead.
		type("login_ui_input_email", "sleeper@example.com");
		type("login_ui_input_password", "Passw0rd!");
		click(text("login_ui_button_login"));
		assertEquals("Dormant account.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void signUpAgreesToTheServersTermsAndJoins() throws Exception {
		host.call(1, null);
		click(art("btn_stove_normal"));
		click(text("login_ui_button_join"));
		assertTrue(host.topFragment() instanceof JoinFragment);
		// An address that is already a member: confirm shows a dialog whose positive button moves
		// to login with the address filled in.
		type("register_ui_input_email", "player@example.com");
		type("register_ui_input_password", "Secret123");
		type("register_ui_input_passwordretype", "Secret123");
		click(text("register_ui_button_confirm"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.topFragment() instanceof LoginFragment);
		assertEquals("player@example.com", ((EditText) text("login_ui_input_email")).getText().toString());
		// Back returns to the join screen, where the fields are typed again for a new address.
		host.screens.get(host.screens.size() - 1).onBackPressed();
		host.settle();

		type("register_ui_input_email", "joiner@example.com");
		type("register_ui_input_password", "Secret123");
		type("register_ui_input_passwordretype", "Secret123");
		click(text("register_ui_button_confirm"));
		assertTrue(host.topFragment() instanceof UserAgreeNewFragment);
		// A new address reaches the newer terms screen with three toggles; agree stays disabled
		// until the first toggle is tapped.
		assertEquals(3, toggles().size());
		assertFalse(text("useragree_ui_button_agree").isEnabled());
		click(text("useragree_ui_button_agreedetail"));
		assertTrue(host.topFragment() instanceof TermsDetailFragment);
		// The detail screen's WebView, found by a breadth-first walk of the window, loads the
		// game's terms of service page.
		WebView detail = (WebView) all(screen().getWindow().getDecorView()).stream().filter(v -> v instanceof WebView).findFirst().get();
		assertEquals("http://sdkweb.gameplatform.example/terms/game_id/EXAMPLEGAME/termsOfService", detail.getUrl());
		screen().onBackPressed();
		host.settle();
		click(toggles().get(0));
		JSONObject answer = answerTo(text("useragree_ui_button_agree"));
		assertEquals(answer.toString(), 0, answer.getInt("return_code"));
		// The server now holds the member with the typed password and term_11 set to "Y".
		Platform.Member member = StubServer.platform().memberById("joiner@example.com");
		assertEquals(member.member_no, answer.getJSONObject("login_info").getLong("memberNo"));
		assertEquals("Secret123", member.password);
		assertEquals("Y", member.agreements.get("term_11"));
	}

	@Test
	public void findPasswordMailsAKnownMemberOnly() throws Exception {
		host.call(1, null);
		click(art("btn_stove_normal"));
		click(text("login_ui_button_resetpassword"));
		assertTrue(host.topFragment() instanceof FindPasswordFragment);
		type("findpassword_ui_input_email", "nobody@example.com");
		// An unknown address shows the emailnotexist string and mails nothing; the known address
		// shows emailsend and raises password_mails by exactly one.
		click(text("accountpassword_ui_button_confirm"));
		assertEquals(S.getString(screen(), "findpassword_alert_error_emailnotexist"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		type("findpassword_ui_input_email", "player@example.com");
		int mails = StubServer.platform().memberById("player@example.com").password_mails;
		click(text("accountpassword_ui_button_confirm"));
		assertEquals(S.getString(screen(), "findpassword_alert_notice_emailsend"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(mails + 1, StubServer.platform().memberById("player@example.com").password_mails);
	}

	@Test
	public void facebookJoinsOnTheFirstSignInAndLogsStraightInAfter() throws Exception {
		host.call(1, null);
		// The first tap on the button drawn with btn_facebook_normal opens the terms screen;
		// agreeing joins the member with accountType 2 and the memberId of
		// com.facebook.StubAccount.
		click(art("btn_facebook_normal"));
		assertTrue(host.topFragment() instanceof UserAgreeFragment);
		click(toggles().get(0));
		JSONObject answer = answerTo(text("useragree_ui_button_agree"));
		assertEquals(answer.toString(), 0, answer.getInt("return_code"));
		assertEquals(2, answer.getJSONObject("login_info").getInt("accountType"));
		assertEquals(com.facebook.StubAccount.ID, answer.getJSONObject("login_info").getString("memberId"));

		restart();
		host.call(1, null);
		// After a restart the same button answers at once with the same memberNo, with no terms
		// screen.
		JSONObject again = answerTo(art("btn_facebook_normal"));
		assertEquals(again.toString(), 0, again.getInt("return_code"));
		assertEquals(answer.getJSONObject("login_info").getLong("memberNo"), again.getJSONObject("login_info").getLong("memberNo"));
	}

	@Test
	public void googleAsksForTheAccountsThenJoins() throws Exception {
		host.call(1, null);
		click(art("btn_google_dark_normal"));
		// The button first asks for GET_ACCOUNTS; the test grants it and delivers the result with
		// request code 103 by hand, then the terms screen follows.
		String[] asked = shadowOf(screen()).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.GET_ACCOUNTS, asked[0]);
		shadowOf(screen().getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		screen().onRequestPermissionsResult(103, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		host.settle();
		assertTrue(host.topFragment() instanceof UserAgreeFragment);
		click(toggles().get(0));
		JSONObject answer = answerTo(text("useragree_ui_button_agree"));
		assertEquals(answer.toString(), 0, answer.getInt("return_code"));
		// The joined member has accountType 9 and is found on the server under the stub account's
		// name.
		assertEquals(9, answer.getJSONObject("login_info").getInt("accountType"));
		assertNotNull(StubServer.platform().memberById(com.google.android.gms.plus.StubAccount.ACCOUNT_NAME));
	}

	@Test
	public void guestLoginJoinsAGuestAndKeepsItsToken() throws Exception {
		host.call(1, null);
		// The guest button asks first in a dialog; its positive button opens the terms screen.
		click(text("main_ui_button_guestlogin"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.topFragment() instanceof UserAgreeFragment);
		JSONObject answer = agreeAsGuest();
		assertEquals(answer.toString(), 0, answer.getInt("return_code"));
		assertEquals(0, answer.getJSONObject("login_info").getInt("accountType"));
		// The guest's refresh token is kept in StoveFile and belongs to a server member with
		// account_type 0.
		assertTrue(StoveFile.existGuestInfo());
		assertEquals(0, StubServer.platform().memberByRefreshToken(StoveFile.getGuestRefreshToken()).account_type);
	}

	@Test
	public void guestApiJoinsOnceThenLogsInWithTheKeptToken() throws Exception {
		// The first api 16 joins through the terms screen; after a restart the kept token signs in
		// with one answer and opens no screen.
		assertEquals(0, host.call(16, null).size());
		assertTrue(host.topFragment() instanceof UserAgreeFragment);
		long guest = agreeAsGuest().getJSONObject("login_info").getLong("memberNo");

		restart();
		int screens = host.screens.size();
		JSONObject again = only(host.call(16, null));
		assertEquals(again.toString(), 0, again.getInt("return_code"));
		assertEquals(guest, again.getJSONObject("login_info").getLong("memberNo"));
		assertEquals(screens, host.screens.size());
	}

	@Test
	public void easyLoginListsRecentAccountsAfterARestart() throws Exception {
		host.call(1, null);
		login("player@example.com");
		restart();
		host.call(1, null);
		// After one login and a restart, api 1 lists recent accounts; "another email" leads back
		// to the start screen for a second login.
		assertTrue(host.topFragment() instanceof EasyLoginFragment);
		click(text("simplelogin_ui_button_anotheremail"));
		assertTrue(host.topFragment() instanceof StartFragment);
		login("second@example.com");
		restart();
		host.call(1, null);
		assertNotNull(textOf("second@example.com"));
		// A row is the parent of the TextView showing the address, and tapping it signs that
		// account in as memberNo 101.
		JSONObject answer = answerTo((View) textOf("player@example.com").getParent());
		assertEquals(answer.toString(), 0, answer.getInt("return_code"));
		assertEquals(101, answer.getJSONObject("login_info").getLong("memberNo"));

		// Once api 7 has been called in the session, the next launch's api 1 answers 0 at once and
		// the screen count is unchanged.
		host.call(7, "{\"character_no\":1}");
		restart();
		int screens = host.screens.size();
		assertEquals(0, only(host.call(1, null)).getInt("return_code"));
		assertEquals(screens, host.screens.size());
	}

	@Test
	public void easyLoginRowsCanBeRemoved() throws Exception {
		host.call(1, null);
		login("player@example.com");
		restart();
		host.call(1, null);
		// The button drawn with selector_quickbtn_extend, confirmed, removes the only recent
		// account and falls back to the start screen.
		click(art("selector_quickbtn_extend"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertNull(textOf("player@example.com"));
		assertEquals(0, StoveFile.getRecentLoginInfoCount());
		assertTrue(host.topFragment() instanceof StartFragment);
	}

	@Test
	public void easyLoginDropsAnAccountWhoseSavedLoginIsRefused() throws Exception {
		host.call(1, null);
		login("player@example.com");
		restart();
		// The tokens are revoked after the restart, so the saved login is refused; confirming the
		// dialog drops the account from the recent list.
		StubServer.platform().revokeTokens(StubServer.platform().memberById("player@example.com"));
		host.call(1, null);
		click((View) textOf("player@example.com").getParent());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, StoveFile.getRecentLoginInfoCount());
		assertTrue(host.topFragment() instanceof StartFragment);
	}

	@Test
	public void firstPlayAgreesToTheTermsBeforeTheAnswer() throws Exception {
		// A member on first play meets the terms before any answer; agreeing sets
		// game_first_play_yn to "N" on the server.
		savedSession("newbie2@example.com");
		assertEquals(0, host.call(1, null).size());
		assertTrue(host.topFragment() instanceof UserAgreeFragment);
		click(toggles().get(0));
		JSONObject answer = answerTo(text("useragree_ui_button_agree"));
		assertEquals(answer.toString(), 0, answer.getInt("return_code"));
		assertEquals("N", StubServer.platform().memberById("newbie2@example.com").game_first_play_yn);
	}

	@Test
	public void passwordChangeAnswersWhatThePageEndsWith() throws Exception {
		// The page refuses "short": the answer is -1, the saved refresh token is gone and
		// pwd_policy_yn stays "N".
		assertEquals(-1, changePassword("oldpass3@example.com", "short").getInt("return_code"));
		assertNull(StoveShare.getLoginRefreshToken(host.plugin.get()));
		assertEquals("N", StubServer.platform().memberById("oldpass3@example.com").pwd_policy_yn);

		restart();
		// A valid password answers 0 with a request_id, and the server records the new password
		// and pwd_policy_yn "Y".
		JSONObject answer = changePassword("oldpass2@example.com", "N3wPassw0rd");
		assertEquals(answer.toString(), 0, answer.getInt("return_code"));
		assertTrue(answer.toString(), answer.has("request_id"));
		assertEquals("Y", StubServer.platform().memberById("oldpass2@example.com").pwd_policy_yn);
		assertEquals("N3wPassw0rd", StubServer.platform().memberById("oldpass2@example.com").password);
	}

	/** Signs the member in, sends the new password on the page the SDK opens, follows its link and closes the page. */
	private JSONObject changePassword(String memberId, String password) throws Exception {
		savedSession(memberId);
		assertEquals(0, host.call(1, null).size());
		assertTrue(host.topFragment() instanceof ChangePasswdFragment);
		WebView web = (WebView) screen().findViewById(S.getIdsId(screen(), "webview"));
		String page = web.getUrl();
		// The link from the answer page is resolved against the page URL, so a relative href
		// works, before the WebView loads it.
		web.loadUrl(new URL(new URL(page), post(page, "password=" + password)).toString());
		// Closing with ib_close sends the answer the page ended with.
		return answerTo(screen().findViewById(S.getIdsId(screen(), "ib_close")));
	}

	@Test
	public void dormantMemberIsWokenUpAndSignedIn() throws Exception {
		savedSession("sleeper2@example.com");
		// A saved session of a dormant member sends nothing and shows a dialog; its positive
		// button sends one answer, 0, and wakes the member on the server.
		assertEquals(0, host.call(1, null).size());
		int before = sent();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(before + 1, sent());
		assertEquals(0, lastSent().getInt("return_code"));
		assertFalse(StubServer.platform().memberById("sleeper2@example.com").dormant);
	}

	@Test
	public void dormantMemberWhoRefusesIsLoggedOut() throws Exception {
		savedSession("sleeper3@example.com");
		host.call(1, null);
		// The negative button clears the saved refresh token and leaves the member dormant.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertNull(StoveShare.getLoginRefreshToken(host.plugin.get()));
		assertTrue(StubServer.platform().memberById("sleeper3@example.com").dormant);
	}

	@Test
	public void withdrawalCancelSignsInAgainAndClosingAnswers39003() throws Exception {
		savedSession("leaving2@example.com");
		host.call(1, null);
		// Positive on the withdrawal dialog signs in (0) and clears withdrawal_dt on the server.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, lastSent().getInt("return_code"));
		assertNull(StubServer.platform().memberById("leaving2@example.com").withdrawal_dt);

		restart();
		savedSession("leaving3@example.com");
		host.call(1, null);
		int before = sent();
		// Negative answers exactly once with 39003 and a request_id.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(before + 1, sent());
		assertEquals(39003, lastSent().getInt("return_code"));
		assertTrue(lastSent().has("request_id"));
	}

	// ---- sign-up when the game has no terms in use ----

	@Test
	public void signUpWithNoTermsInUseStartsAtOnce() throws Exception {
		// Reads the config stored for version 0.0.0, swaps EXAMPLEGAME for SECONDGAME and puts it
		// for 1.7.1; the finally block puts null for the same key afterwards.
		String text = new String(java.nio.file.Files.readAllBytes(new java.io.File(Platform.dataDir(),
				"sdkconfig/com.fenvozo.stovesdk/0.0.0/sdkconfig.json").toPath()), "UTF-8");
		StubServer.platform().putSdkConfig("com.fenvozo.stovesdk", "1.7.1", text.replace("EXAMPLEGAME", "SECONDGAME"));
		try {
			// The restart runs api 0 again after the new config is in place.
			restart();
			host.call(1, null);
			click(art("btn_stove_normal"));
			click(text("login_ui_button_join"));
			type("register_ui_input_email", "noterms@example.com");
			type("register_ui_input_password", "Secret123");
			type("register_ui_input_passwordretype", "Secret123");
			click(text("register_ui_button_confirm"));
			assertTrue(host.topFragment() instanceof UserAgreeNewFragment);
			// Here the terms screen enables agree at once, with no toggle tapped, and agreeing
			// creates the member.
			assertTrue(text("useragree_ui_button_agree").isEnabled());
			JSONObject answer = answerTo(text("useragree_ui_button_agree"));
			assertEquals(answer.toString(), 0, answer.getInt("return_code"));
			assertNotNull(StubServer.platform().memberById("noterms@example.com"));
		} finally {
			StubServer.platform().putSdkConfig("com.fenvozo.stovesdk", "1.7.1", null);
		}
	}

	// ---- helpers: the player's taps on the last screen ----

	/** Ends the plugin as Unity does and starts it again, initialized; what the SDK kept on the device stays. */
	private void restart() throws Exception {
		// The old host closes first; the new one is initialized as in setUp.
		host.close();
		host = new UnityHost();
		host.call(0, "{}");
	}

	/** Logs the seeded member in on the start screen's STOVE login. */
	private void login(String memberId) throws Exception {
		click(art("btn_stove_normal"));
		type("login_ui_input_email", memberId);
		// Every member these tests log in this way is seeded with this password.
		type("login_ui_input_password", "Passw0rd!");
		answerTo(text("login_ui_button_login"));
	}

	/** A session kept from an earlier sign-in of the member, with auto login on. */
	private void savedSession(String memberId) {
		Platform platform = StubServer.platform();
		// No sign-in request is made: the next api 1 finds the token and signs in from it.
		StoveShare.setLoginRefreshToken(host.plugin.get(), platform.issueRefreshToken(platform.memberById(memberId)));
		StoveShare.setSmsAutoLoginFlag(host.plugin.get(), true);
	}

	/** Agrees to all terms on the guest terms screen and grants the storage permission it asks for. */
	private JSONObject agreeAsGuest() throws Exception {
		click(toggles().get(0));
		int before = sent();
		click(text("useragree_ui_button_agree"));
		// Agreeing asks for WRITE_EXTERNAL_STORAGE; the test grants it and delivers the result
		// with request code 1 itself, and only then does the answer arrive.
		String[] asked = shadowOf(screen()).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
		shadowOf(screen().getApplication()).grantPermissions(asked);
		screen().onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		host.settle();
		assertEquals(before + 1, sent());
		return lastSent();
	}

	/** Taps the view and returns the one answer Unity got. */
	private JSONObject answerTo(View v) throws Exception {
		int before = sent();
		click(v);
		// On failure the message shows every message Unity got.
		assertEquals(UnityPlayer.sentMessages.toString(), before + 1, sent());
		return lastSent();
	}


	/** Posts the form as the page's browser would and returns the link of the answer page. */
	private static String post(String url, String form) throws Exception {
		// A real HTTP POST of the form to the page's own URL, as the WebView's page would send it.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The first href in the answer page is taken; with none, the assertion fails and shows the
		// body.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(body);
		assertTrue(body, m.find());
		return m.group(1);
	}

	private List<ToggleButton> toggles() {
		List<ToggleButton> list = new ArrayList<ToggleButton>();
		// The walk is breadth-first, so get(0) is the first toggle found in that order.
		for (View v : all(screen().getWindow().getDecorView())) {
			if (v instanceof ToggleButton) {
				list.add((ToggleButton) v);
			}
		}
		return list;
	}

	private TextView textOf(String text) {
		for (View v : all(screen().getWindow().getDecorView())) {
			// Returns null when no view shows the text, which lets tests assert a row is gone.
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				return (TextView) v;
			}
		}
		return null;
	}

	private Activity screen() {
		return host.screens.get(host.screens.size() - 1);
	}

	/** The view on the last screen showing the string resource's text (or hint). */
	private TextView text(String name) {
		// The hint is matched too, so empty EditTexts can be found; the first match in
		// breadth-first order wins, and null comes back when none matches.
		String text = S.getString(screen(), name);
		for (View v : all(screen().getWindow().getDecorView())) {
			if (v instanceof TextView && (text.contentEquals(((TextView) v).getText())
					|| ((TextView) v).getHint() != null && text.contentEquals(((TextView) v).getHint()))) {
				return (TextView) v;
			}
		}
		return null;
	}

	/** The view on the last screen drawn with that drawable (background or image). */
	private View art(String name) {
		int id = S.getDrawableId(screen(), name);
		for (View v : all(screen().getWindow().getDecorView())) {
			// Robolectric's shadow drawable records the resource it was created from, so both
			// backgrounds and ImageView images can be matched by drawable id.
			if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == id
					|| v instanceof ImageView && ((ImageView) v).getDrawable() != null
					&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == id) {
				return v;
			}
		}
		return null;
	}

	private static List<View> all(View root) {
		List<View> list = new ArrayList<View>();
		list.add(root);
		// An index loop is needed because children are appended while walking; a for-each loop
		// would throw ConcurrentModificationException.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) list.get(i);
				for (int j = 0; j < g.getChildCount(); j++) {
					list.add(g.getChildAt(j));
				}
			}
		}
		return list;
	}

	/**
	 * setText runs the field's input filters and text watchers, which the enabled-button and
	 * character-filtering checks rely on.
	 */
	private void type(String hint, String value) throws Exception {
		((EditText) text(hint)).setText(value);
	}

	/** Taps the view (a second apart, as the screens ignore double taps) and lets the work settle. */
	private void click(View v) throws Exception {
		// Moving the main looper's clock a second also runs any delayed tasks that fall due within
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
		host.settle();
	}

	private void clickDialog(int which) throws Exception {
		// Fails at once when no dialog has been shown; getButton takes AlertDialog.BUTTON_POSITIVE
		// or BUTTON_NEGATIVE.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(which).performClick();
		host.settle();
	}

	private int sent() {
		return UnityPlayer.sentMessages.size();
	}

	private JSONObject lastSent() throws Exception {
		// Parses the message field of the newest entry; with no messages, get(-1) throws.
		return new JSONObject(UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1).message);
	}
}
