/*
 * Runs launch-UI calls (api 4 with a ui_num) through a UnityHost after a sign-in, then works the
 * opened activity with Robolectric taps. Each test checks the messages UnityPlayer received and
 * the member state the StubServer platform now holds. Views are found by resource name through
 * S.getIdsId, by visible text or hint, or by class, each by a depth-first walk from the window's
 * decor view. Recording the size of UnityPlayer.sentMessages before an action and passing it to
 * since() isolates what that action sent. The platform's members and SDK config outlive a test, so
 * tests that change them put the values back afterwards.
 */
package com.fenvozo.stovesdk;

import static com.fenvozo.stovesdk.StartJobsTest.only;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvozo.stovesdk.fragment.CrossPromotionFragment;
import com.fenvozo.stovesdk.fragment.FindPasswordFragment;
import com.fenvozo.stovesdk.fragment.StoveLoginFragment;
import com.fenvozo.stovesdk.fragment.AccountFragment;
import com.fenvozo.stovesdk.fragment.LoadAccountFragment;
import com.fenvozo.stovesdk.fragment.LoadAccountLoginFragment;
import com.fenvozo.stovesdk.fragment.RegisterFragment;
import com.fenvozo.stovesdk.fragment.ResetPasswordFragment;
import com.fenvozo.stovesdk.fragment.SettingFragment;
import com.fenvozo.stovesdk.fragment.SmallWebViewFragment;
import com.fenvozo.stovesdk.fragment.TermsInSettingFragment;
import com.fenvozo.stovesdk.fragment.VerifyEmailFragment;
import com.fenvozo.stovesdk.fragment.WebViewFragment;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.StoveURL;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Platform;
import stubserver.StubServer;

/** Launch UI (api 4) screens, opened as Unity opens them after sign-in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchUIJobsTest {

	/**
	 * Created fresh in setUp and closed in tearDown; its screens list holds the activities the
	 * calls opened, newest last, and top() and the tests read it.
	 */
	private UnityHost host;

	@Before
	public void setUp() throws Exception {
		host = new UnityHost();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}


	static View view(Activity a, String id) {
		// S.getIdsId turns the resource name into an id; the assertion message names the id, so a
		// missing view fails here with its name rather than with a later NullPointerException.
		View v = a.findViewById(S.getIdsId(a, id));
		assertNotNull(id, v);
		return v;
	}

	private Activity top() {
		// Throws IndexOutOfBoundsException when no screen has been opened yet.
		return host.screens.get(host.screens.size() - 1);
	}

	/** The screen in the last activity's container (Glide adds fragments of its own beside it). */
	private Fragment shown() {
		// The cast fails if the newest screen is not a FragmentActivity; the lookup gives null
		// when the container holds nothing.
		FragmentActivity a = (FragmentActivity) top();
		return a.getSupportFragmentManager().findFragmentById(S.getIdsId(a, "palmple_container"));
	}

	/** The view of the last screen that shows this text or hint (code-built screens have no ids). */
	private TextView withText(String text) {
		TextView found = find(top().getWindow().getDecorView(), text);
		assertNotNull(text, found);
		return found;
	}

	private static TextView find(View v, String text) {
		// isShown is false for a view with any non-visible ancestor, so returning here prunes
		// whole hidden subtrees and text on a hidden part of the window never matches.
		if (!v.isShown()) {
			return null;
		}
		// Matches the exact text or the exact hint. An empty field with hint "Password" is found,
		// and after setText("x") its hint still matches, which is how tests find a field again
		// after filling it; "Password" never matches "Password again".
		if (v instanceof TextView && (text.equals(((TextView) v).getText().toString())
				|| ((TextView) v).getHint() != null && text.equals(((TextView) v).getHint().toString()))) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the settings-style row (a clickable layout) that holds this text. */
	private View tapRow(String text) {
		View row = withText(text);
		// Climbs from the text view to the nearest ancestor with a click listener; if there is
		// none up to the decor view, that view's parent is not a View and the cast throws.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		tap(row);
		return row;
	}

	/** What Unity got since the mark (the count of messages before). */
	static List<String> since(int mark) {
		List<String> got = new ArrayList<String>();
		// The copy makes the sublist a snapshot that later messages cannot disturb. With mark 3
		// and five messages, the result holds messages 3 and 4; a mark above the current size
		// throws.
		for (UnityPlayer.SentMessage m : new ArrayList<UnityPlayer.SentMessage>(UnityPlayer.sentMessages).subList(mark, UnityPlayer.sentMessages.size())) {
			got.add(m.message);
		}
		return got;
	}

	/** Taps the view as a player does, apart from the previous tap (screens drop quick double taps). */
	static void tap(View v) {
		// Advancing the paused main looper by 700 ms also runs the tasks due in that span, so work
		// posted by the previous step finishes before the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		v.performClick();
	}

	/** The page as the web view gets it: the URL with the headers the screen sent. */
	static String fetch(String url, Map<String, String> headers) throws Exception {
		// A real HTTP request carrying the headers the web view was given, so the page is checked
		// as the server returns it; any status but 200 fails with the URL as message.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		for (Map.Entry<String, String> h : headers.entrySet()) {
			c.setRequestProperty(h.getKey(), h.getValue());
		}
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read returns -1 at the end of the stream, ending the loop; decoding all bytes at
			// once keeps multi-byte characters split across buffers whole.
			for (int n; (n = in.read(b)) > 0; ) {
				out.write(b, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

	/**
	 * An empty answer from call means the UI opened a screen instead of answering; the screen's
	 * answer comes from destroyFinished after it closes.
	 */
	@Test
	public void webPageLoadsNavigatesBridgesAndClosesWithItsAnswer() throws Throwable {
		host.signIn("player@example.com", 1);
		assertTrue(host.call(4, "{\"ui_num\":1}").isEmpty());
		Activity screen = host.screens.get(host.screens.size() - 1);
		assertTrue(shown() instanceof WebViewFragment);
		WebView web = (WebView) view(screen, "webview");
		ShadowWebView shadow = shadowOf(web);
		assertEquals(StoveURL.STOVE_SERVER_URL_SDKWEB_EVENT, shadow.getLastLoadedUrl());
		assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("https://"));
		assertTrue(fetch(shadow.getLastLoadedUrl(), shadow.getLastAdditionalHttpHeaders()).contains("<h1>Events</h1>"));

		// Gives the shadow web view a two-entry history before the back, forward and refresh taps,
		// whose invocation counts are checked one by one.
		shadow.pushEntryToHistory(StoveURL.STOVE_SERVER_URL_SDKWEB_EVENT);
		shadow.pushEntryToHistory(StoveURL.STOVE_SERVER_URL_SDKWEB_GAMENEWS);
		tap(view(screen, "ib_back"));
		assertEquals(1, shadow.getGoBackInvocations());
		tap(view(screen, "ib_forward"));
		assertEquals(1, shadow.getGoForwardInvocations());
		tap(view(screen, "ib_refresh"));
		assertEquals(1, shadow.getReloadInvocations());
		tap(view(screen, "ib_home"));
		assertEquals(StoveURL.STOVE_SERVER_URL_SDKWEB_EVENT, shadow.getLastLoadedUrl());

		// The bridge is the object the screen registered under BRIDGE_KEYWORD; getInfo with an
		// empty JSON argument is expected to give the string "null".
		StoveJSBridge bridge = (StoveJSBridge) shadow.getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD);
		assertEquals("null", bridge.invokeSync("getInfo", "{}"));

		tap(view(screen, "ib_close"));
		assertTrue(screen.isFinishing());
		// only() asserts a single message; its return_message names the ui_num that was opened.
		JSONObject closed = only(host.destroyFinished());
		assertEquals(4, closed.getInt("api_id"));
		assertEquals("Closed UI - 1", closed.getString("return_message"));
	}


	@Test
	public void popupNoticesShowInOrderAndDontShowTodayHidesOne() throws Exception {
		host.signIn("player@example.com", 1);
		// The first notice loads a URL ending in /notice/popup/view/32; bt_close moves on to the
		// next notice in the same run rather than ending it.
		assertTrue(host.call(4, "{\"ui_num\":8}").isEmpty());
		WebView first = (WebView) view(top(), "activity_popupnotice_webview");
		assertTrue(shadowOf(first).getLastLoadedUrl().endsWith("/notice/popup/view/32"));
		tap(view(top(), "bt_close"));
		host.settle();
		WebView second = (WebView) view(top(), "activity_popupnotice_webview");
		assertTrue(fetch(shadowOf(second).getLastLoadedUrl(), shadowOf(second).getLastAdditionalHttpHeaders()).contains("Winter festival"));
		int mark = UnityPlayer.sentMessages.size();
		tap(view(top(), "ib_close"));
		host.destroyFinished();
		JSONObject closed = only(since(mark));
		assertEquals("Closed UI - 8", closed.getString("return_message"));
		assertEquals(0, closed.getInt("return_code"));

		// The count before the second call lets the test check that this call opens exactly one
		// screen and the third opens none.
		int screens = host.screens.size();
		assertTrue(host.call(4, "{\"ui_num\":8}").isEmpty());
		// This time the first notice shown ends in /notice/popup/view/31, not /32.
		assertTrue(shadowOf((WebView) view(top(), "activity_popupnotice_webview")).getLastLoadedUrl().endsWith("/notice/popup/view/31"));
		tap(view(top(), "bt_close"));
		host.destroyFinished();
		assertEquals(screens + 1, host.screens.size());
		// The third call answers at once with code 0 and "Success" instead of opening a screen.
		JSONObject none = only(host.call(4, "{\"ui_num\":8}"));
		assertEquals(0, none.getInt("return_code"));
		assertEquals("Success", none.getString("return_message"));
		assertEquals(screens + 1, host.screens.size());
	}

	@Test
	public void manualPopupNoticeAnswersOnceAndNeedsItsParam() throws Exception {
		host.signIn("player@example.com", 1);
		// ui_num 9 loads the page chosen by popupnotice_param; "shop" is expected to hold "Shop
		// sale".
		assertTrue(host.call(4, "{\"ui_num\":9,\"popupnotice_param\":\"shop\"}").isEmpty());
		WebView web = (WebView) view(top(), "webview");
		assertTrue(fetch(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastAdditionalHttpHeaders()).contains("Shop sale"));
		int mark = UnityPlayer.sentMessages.size();
		tap(view(top(), "ib_close"));
		host.destroyFinished();
		JSONObject closed = only(since(mark));
		// The close answer carries ui_num 9 and "Success" rather than a "Closed UI" message.
		assertEquals(9, closed.getInt("ui_num"));
		assertEquals("Success", closed.getString("return_message"));

		// Without popupnotice_param the call is refused with code 39002 and no screen; the param
		// "lobby" answers at once with code 0.
		assertEquals(39002, only(host.call(4, "{\"ui_num\":9}")).getInt("return_code"));
		JSONObject nowhere = only(host.call(4, "{\"ui_num\":9,\"popupnotice_param\":\"lobby\"}"));
		assertEquals(0, nowhere.getInt("return_code"));
	}

	@Test
	public void exitPopupShowsThePromotionAndJoinsIt() throws Exception {
		host.signIn("player@example.com", 1);
		assertTrue(host.call(4, "{\"ui_num\":7}").isEmpty());
		Activity screen = top();
		// The exit popup shows a promotion page in the "browser" web view, a join button with the
		// game's title, a visible other-games button and three slide images.
		assertTrue(shown() instanceof CrossPromotionFragment);
		WebView page = (WebView) view(screen, "browser");
		assertTrue(fetch(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastAdditionalHttpHeaders()).contains("Promotion 7"));
		Button join = (Button) view(screen, "btnCrossPromotion");
		assertEquals("Play Star Harbor", join.getText().toString());
		assertEquals(View.VISIBLE, view(screen, "btnOtherGames").getVisibility());
		assertEquals(3, ((AdapterView<?>) view(screen, "imageslidelist")).getAdapter().getCount());

		int mark = UnityPlayer.sentMessages.size();
		// Joining records the entry "1/7" for this member on the platform and sends the close
		// answer at the tap, so destroyFinished has nothing left to report.
		tap(join);
		host.settle();
		assertTrue(StubServer.platform().memberById("player@example.com").promotions_joined.contains("1/7"));
		JSONObject closed = only(since(mark));
		assertEquals(0, closed.getInt("return_code"));
		assertEquals("Closed UI - 7", closed.getString("return_message"));
		assertTrue(host.destroyFinished().isEmpty());
	}

	@Test
	public void exitPopupFetchesItsDataAndAnswersExitAndClose() throws Exception {
		host.signIn("player@example.com", 1);
		// Empties the stored cross-promotion result before opening, so the join button label
		// checked below comes from data the screen loads as it opens.
		StoveShare.setCrossPromotionResult(host.plugin.get(), "");
		host.call(4, "{\"ui_num\":7}");
		assertEquals("Play Star Harbor", ((Button) view(top(), "btnCrossPromotion")).getText().toString());
		int mark = UnityPlayer.sentMessages.size();
		// btnExit answers at the tap with return code 0.
		tap(view(top(), "btnExit"));
		assertEquals(0, only(since(mark)).getInt("return_code"));

		host.call(4, "{\"ui_num\":7}");
		mark = UnityPlayer.sentMessages.size();
		// btnClose answers at the tap with return code -1 and "Closed UI - 7", and nothing more
		// comes at destroy.
		tap(view(top(), "btnClose"));
		JSONObject closed = only(since(mark));
		assertEquals(-1, closed.getInt("return_code"));
		assertEquals("Closed UI - 7", closed.getString("return_message"));
		assertTrue(host.destroyFinished().isEmpty());
	}

	@Test
	public void registerTurnsTheGuestIntoARegularMemberOnce() throws Exception {
		// The screen's request id, taken from its intent extra, is expected back in the register
		// answer.
		host.signIn("guest-160", 1);
		assertTrue(host.call(4, "{\"ui_num\":11}").isEmpty());
		String requestId = top().getIntent().getStringExtra("palmple_requestid");
		withText("E-mail").setText("saved@example.com");
		withText("Password").setText("Safe-Passw0rd");
		withText("Password again").setText("Safe-Passw0rd");
		int mark = UnityPlayer.sentMessages.size();
		tap(withText("Save"));
		host.settle();
		JSONObject registered = only(since(mark));
		assertEquals(0, registered.getInt("return_code"));
		assertEquals(requestId, registered.getString("request_id"));
		Platform.Member member = StubServer.platform().member(160);
		// account_type 1 and the new e-mail as member_id show the guest member 160 became a
		// regular member on the server.
		assertEquals(1, member.account_type);
		assertEquals("saved@example.com", member.member_id);
		assertEquals("Closed UI - 11", only(host.destroyFinished()).getString("return_message"));

		// Once the member is regular, the same call is refused with 39002 and "must call guest
		// account type." and opens no screen.
		JSONObject refused = only(host.call(4, "{\"ui_num\":11}"));
		assertEquals(39002, refused.getInt("return_code"));
		assertEquals("must call guest account type.", refused.getString("return_message"));
		assertTrue(host.destroyFinished().isEmpty());
	}

	@Test
	public void deviceLoginSignsInAnotherAccountOrStartsANewGame() throws Exception {
		// While one member is signed in, ui_num 17 signs in another: the login answer (api_id 1)
		// carries member number 161, then closing answers "Closed UI - 17".
		host.signIn("player@example.com", 1);
		assertTrue(host.call(4, "{\"ui_num\":17}").isEmpty());
		assertTrue(shown() instanceof StoveLoginFragment);
		withText("E-mail").setText("device@example.com");
		withText("Password").setText("Passw0rd!");
		int mark = UnityPlayer.sentMessages.size();
		tap(withText("OK"));
		host.settle();
		JSONObject login = only(since(mark));
		assertEquals(1, login.getInt("api_id"));
		assertEquals(0, login.getInt("return_code"));
		assertEquals(161, login.getJSONObject("login_info").getLong("memberNo"));
		assertEquals("Closed UI - 17", only(host.destroyFinished()).getString("return_message"));

		host.call(4, "{\"ui_num\":17}");
		// Reset password opens FindPasswordFragment; the back press returns to the login form.
		tap(withText("Reset password"));
		host.settle();
		assertTrue(shown() instanceof FindPasswordFragment);
		top().onBackPressed();
		host.settle();
		mark = UnityPlayer.sentMessages.size();
		// Start a new game answers at the tap with api_id 17 and request_id "close".
		tap(withText("Start a new game"));
		JSONObject close = only(since(mark));
		assertEquals(17, close.getInt("api_id"));
		assertEquals("close", close.getString("request_id"));
	}

	@Test
	public void launchUiRefusesBadCallsOnceAndOpensThePermissionScreen() throws Exception {
		// Before any sign-in, api 4 is refused with return code 39006.
		host.call(0, "{}");
		assertEquals(39006, only(host.call(4, "{\"ui_num\":1}")).getInt("return_code"));
		host.signIn("player@example.com", 1);
		// An unknown ui_num is refused with 39002 and "Invalid Params." and opens no screen.
		JSONObject unknown = only(host.call(4, "{\"ui_num\":99}"));
		assertEquals(39002, unknown.getInt("return_code"));
		assertEquals("Invalid Params.", unknown.getString("return_message"));
		assertTrue(host.destroyFinished().isEmpty());

		// ui_num 16 opens a screen whose intent carries PalmpleUI_Number 98 and which requests the
		// permission named in the call.
		assertTrue(host.call(4, "{\"ui_num\":16,\"permission\":\"android.permission.WRITE_EXTERNAL_STORAGE\"}").isEmpty());
		assertEquals(98, top().getIntent().getIntExtra("PalmpleUI_Number", 0));
		assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
				shadowOf(top()).getLastRequestedPermission().requestedPermissions[0]);
	}

	/** The example game's online setting with the night-push toggle on, for this test's app version. */
	private static void withNightPush() throws Exception {
		String text = new String(java.nio.file.Files.readAllBytes(new java.io.File(Platform.dataDir(),
				"sdkconfig/com.fenvozo.stovesdk/0.0.0/sdkconfig.json").toPath()), "UTF-8");
		// The replace is a plain text match, so the config must hold exactly
		// "STOVE_POLICY_NIGHT_PUSH": false with that spacing, or it is stored unchanged; the
		// test's finally block clears the entry with null.
		StubServer.platform().putSdkConfig("com.fenvozo.stovesdk", "1.7.1",
				text.replace("\"STOVE_POLICY_NIGHT_PUSH\": false", "\"STOVE_POLICY_NIGHT_PUSH\": true"));
	}

	@Test
	public void settingsShowMyInfoAndKeepThePushToggles() throws Exception {
		withNightPush();
		try {
			host.signIn("player@example.com", 1);
			host.call(4, "{\"ui_num\":4}");
			assertTrue(shown() instanceof SettingFragment);
			// Settings show this member's number, 101, and the SDK version the config was stored
			// for.
			withText("Member no. 101");
			withText("SDK version 1.7.1");
			View push = tapRowToggle("Game push");
			View night = tapRowToggle("Night push");
			assertTrue(push.isEnabled());
			// Turning night push on saves "Y" after settle; turning game push off then saves "N"
			// and disables the night push toggle.
			tap(night);
			host.settle();
			Platform.Member member = StubServer.platform().member(101);
			assertEquals("Y", member.game_push_night_yn);
			tap(push);
			host.settle();
			assertEquals("N", member.game_push_yn);
			assertFalse(night.isEnabled());
			// vClose is private, so the close view is read by reflection.
			Field close = SettingFragment.class.getDeclaredField("vClose");
			close.setAccessible(true);
			tap((View) close.get(shown()));
			assertEquals("Closed UI - 4", only(host.destroyFinished()).getString("return_message"));

			host.call(4, "{\"ui_num\":4}");
			// Reopened settings show the saved values: game push off, night push on.
			assertFalse(((ToggleButton) tapRowToggle("Game push")).isChecked());
			assertTrue(((ToggleButton) tapRowToggle("Night push")).isChecked());
		} finally {
			// The platform keeps members and config for the whole run, so the changed values are
			// put back even when an assertion fails.
			StubServer.platform().putSdkConfig("com.fenvozo.stovesdk", "1.7.1", null);
			StubServer.platform().member(101).game_push_yn = "Y";
			StubServer.platform().member(101).game_push_night_yn = "N";
		}
	}

	/** The toggle in the settings row that holds this text. */
	private View tapRowToggle(String text) {
		View row = withText(text);
		// Climbs from the text to the first ancestor holding an id_toggle and returns that toggle
		// without tapping it; callers tap or read it.
		while (row.findViewById(S.getIdsId(top(), "id_toggle")) == null) {
			row = (View) row.getParent();
		}
		return row.findViewById(S.getIdsId(top(), "id_toggle"));
	}

	@Test
	public void settingsTermsOpenTheTermPage() throws Exception {
		host.signIn("player@example.com", 1);
		host.call(4, "{\"ui_num\":4}");
		tapRow("Terms");
		host.settle();
		assertTrue(shown() instanceof TermsInSettingFragment);
		ListView list = (ListView) view(top(), "lv_terms");
		// Two terms rows; clicking position 1 opens that term's page in a SmallWebViewFragment.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		host.settle();
		assertTrue(shown() instanceof SmallWebViewFragment);
		WebView web = find(WebView.class, top().getWindow().getDecorView());
		assertTrue(fetch(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastAdditionalHttpHeaders()).contains("Privacy policy"));
	}

	private static <T extends View> T find(Class<T> type, View v) {
		// Unlike the text search, this does not skip hidden views; it returns the first match in
		// depth-first child order.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(type, ((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void accountSendsTheVerifyMailAndChangesThePassword() throws Exception {
		host.signIn("player@example.com", 1);
		host.call(4, "{\"ui_num\":4}");
		tapRow("STOVE account");
		host.settle();
		assertTrue(shown() instanceof AccountFragment);
		withText("Your e-mail is not verified yet. Verify it so you can reset your password by e-mail.");
		tapRow("E-mail verification");
		host.settle();
		assertTrue(shown() instanceof VerifyEmailFragment);
		// Send mails the verification through the platform and shows a dialog whose OK returns to
		// the account screen.
		tap(withText("Send"));
		host.settle();
		AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("A verification mail has been sent.", shadowOf(sent).getMessage().toString());
		sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(shown() instanceof AccountFragment);

		tapRow("Change password");
		host.settle();
		assertTrue(shown() instanceof ResetPasswordFragment);
		// A wrong current password gets the "not correct" dialog and keeps the form.
		withText("Password").setText("Wrong-Passw0rd");
		tap(withText("OK"));
		host.settle();
		AlertDialog mismatch = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The password is not correct.", shadowOf(mismatch).getMessage().toString());
		mismatch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		withText("Password").setText("Passw0rd!");
		tap(withText("OK"));
		host.settle();
		// Backing out asks first; dismissing the dialog keeps the form open.
		top().onBackPressed();
		assertEquals("Leave without changing your password?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		ShadowDialog.getLatestDialog().dismiss();
		withText("Password").setText("Brand-New-Passw0rd");
		withText("Password again").setText("Brand-New-Passw0rd");
		tap(withText("Change"));
		host.settle();
		// The new password reaches the platform, and the dialog's OK returns to the account
		// screen.
		assertEquals("Brand-New-Passw0rd", StubServer.platform().member(101).password);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(shown() instanceof AccountFragment);

		// Signing in through ui_num 17 with the new password checks it; get(0) takes the login
		// answer, the first message after the mark.
		host.call(4, "{\"ui_num\":17}");
		withText("E-mail").setText("player@example.com");
		withText("Password").setText("Brand-New-Passw0rd");
		int mark = UnityPlayer.sentMessages.size();
		tap(withText("OK"));
		host.settle();
		assertEquals(101, new JSONObject(since(mark).get(0)).getJSONObject("login_info").getLong("memberNo"));
		// Puts back the password the other tests sign in with.
		StubServer.platform().member(101).password = "Passw0rd!";
	}

	// ---- A screen the system recreates (StoveActivity restores no saved fragments) ----

	@Test
	public void recreatedSettingsScreenIsBuiltAgainFromItsIntent() throws Exception {
		host.signIn("player@example.com", 1);
		host.call(4, "{\"ui_num\":4}");
		tapRow("STOVE account");
		host.settle();
		tapRow("E-mail verification");
		host.settle();
		assertTrue(shown() instanceof VerifyEmailFragment);
		// The system saves the activity and creates it again from that state (e.g. after process death).
		Activity old = top();
		android.os.Bundle saved = new android.os.Bundle();
		// Saves the activity's state as the system would, then builds a new StoveActivity from the
		// same intent and bundle and makes it the newest screen.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(old, saved);
		host.screens.add(org.robolectric.Robolectric.buildActivity(com.fenvozo.stovesdk.activity.StoveActivity.class,
				old.getIntent()).setup(saved).get());
		host.settle();
		// The new activity shows the settings screen its intent opens, not the verification screen
		// that was on top.
		assertTrue(shown() instanceof SettingFragment);
		withText("STOVE account");
	}

	@Test
	public void settingsLogOutAndLeaveAnswerAsApis2And3() throws Exception {
		host.signIn("player@example.com", 1);
		host.call(4, "{\"ui_num\":4}");
		int mark = UnityPlayer.sentMessages.size();
		tapRow("Log out");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		// get(0) takes the first answer after the mark; Log out answers as api 2 with code 0.
		JSONObject logout = new JSONObject(since(mark).get(0));
		assertEquals(2, logout.getInt("api_id"));
		assertEquals(0, logout.getInt("return_code"));

		host.signIn("leaver@example.com", 1);
		host.call(4, "{\"ui_num\":4}");
		mark = UnityPlayer.sentMessages.size();
		tapRow("Leave this game");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		// Leaving answers as api 3 with code 0, and the platform records a withdrawal date.
		JSONObject left = new JSONObject(since(mark).get(0));
		assertEquals(3, left.getInt("api_id"));
		assertEquals(0, left.getInt("return_code"));
		assertNotNull(StubServer.platform().memberById("leaver@example.com").withdrawal_dt);
	}

	@Test
	public void guestSettingsSaveToARegularAccount() throws Exception {
		host.signIn("guest-162", 1);
		host.call(4, "{\"ui_num\":4}");
		// For a guest this row asks for confirmation, then opens the register screen inside
		// settings.
		tapRow("Switch to a STOVE account");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(shown() instanceof RegisterFragment);
		withText("E-mail").setText("kept@example.com");
		withText("Password").setText("Safe-Passw0rd");
		withText("Password again").setText("Safe-Passw0rd");
		int mark = UnityPlayer.sentMessages.size();
		tap(withText("Save"));
		host.settle();
		assertEquals(0, only(since(mark)).getInt("return_code"));
		assertEquals("kept@example.com", StubServer.platform().member(162).member_id);
		assertEquals(1, StubServer.platform().member(162).account_type);
	}

	@Test
	public void guestStartSettingsLoadARegularAccount() throws Exception {
		// A guest start: api 0 with start_type guest, then api 16 signs in with a refresh token
		// issued for member 163, and api 7 picks character 1.
		host.call(0, "{\"start_type\":\"guest\"}");
		StoveFile.setGuestRefreshToken(StubServer.platform().issueRefreshToken(StubServer.platform().member(163)));
		assertEquals(163, only(host.call(16, null)).getJSONObject("login_info").getLong("memberNo"));
		host.call(7, "{\"character_no\":1}");
		host.call(4, "{\"ui_num\":4}");
		// Load game leads through the load screen to a login form that signs in member 161 in
		// place of the guest.
		tapRow("Load game");
		host.settle();
		assertTrue(shown() instanceof LoadAccountFragment);
		tap(withText("Load"));
		host.settle();
		assertTrue(shown() instanceof LoadAccountLoginFragment);
		withText("E-mail").setText("device@example.com");
		withText("Password").setText("Passw0rd!");
		int mark = UnityPlayer.sentMessages.size();
		tap(withText("Log in"));
		host.settle();
		JSONObject login = only(since(mark));
		assertEquals(0, login.getInt("return_code"));
		assertEquals(161, login.getJSONObject("login_info").getLong("memberNo"));
	}

	// ---- settings' push requests: the app's one queue, cancelled when the screen closes ----

	@Test
	public void settingsPushRequestsStartNoQueueAndEndWithTheScreen() throws Exception {
		try {
			host.signIn("player@example.com", 1);
			host.call(4, "{\"ui_num\":4}");
			// Settings were opened once before this count, so the count is the baseline once the
			// screen has started its requests.
			int threads = UnityHost.volleyThreads();
			tap(settingsClose());
			host.destroyFinished();
			host.call(4, "{\"ui_num\":4}");
			tap(tapRowToggle("Game push"));
			// Clicked at once, without tap()'s idle, so the toggle's request can still be pending
			// as the screen closes; no more request threads may remain than before.
			settingsClose().performClick();
			assertEquals("Closed UI - 4", only(host.destroyFinished()).getString("return_message"));
			assertTrue(UnityHost.volleyThreads() + " > " + threads, UnityHost.volleyThreads() <= threads);
		} finally {
			StubServer.platform().member(101).game_push_yn = "Y";
		}
	}

	private View settingsClose() throws Exception {
		// shown() must be a SettingFragment, or get throws.
		Field close = SettingFragment.class.getDeclaredField("vClose");
		close.setAccessible(true);
		return (View) close.get(shown());
	}

	// ---- Exit popup's other games and join link, launch-UI web page links ----

	@Test
	public void exitPopupKeepsAGameWithoutLinkAndSurvivesLinksNoAppOpens() throws Exception {
		host.signIn("player@example.com", 2);
		host.call(4, "{\"ui_num\":7}");
		Activity screen = top();
		tap(view(screen, "btnOtherGames"));
		AdapterView<?> games = (AdapterView<?>) view(screen, "imageslidelist");
		// Climbs from the text to the list's direct child, the view performItemClick needs.
		View game = withText("Lantern Road");
		while (game.getParent() != games) {
			game = (View) game.getParent();
		}
		int mark = UnityPlayer.sentMessages.size();
		games.performItemClick(game, games.indexOfChild(game), 0);
		host.settle();
		// A game without a link sends nothing and keeps the popup open.
		assertTrue(since(mark).isEmpty());
		assertFalse(screen.isFinishing());

		// With checkActivities on, Robolectric throws ActivityNotFoundException from startActivity
		// when no activity matches the intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView page = (WebView) view(screen, "browser");
		// A tel: link is handled by the client (true) without a crash, and the join button still
		// closes the popup afterwards.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:0212345678"));
		tap(view(screen, "btnCrossPromotion"));
		host.settle();
		// The mark predates the other-games click, which sent nothing, so the single message is
		// the join's close answer.
		assertEquals("Closed UI - 7", only(since(mark)).getString("return_message"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void webPageKeepsOrdinaryLinksOpensIntentLinksInTheirAppAndSurvivesMissingApps() throws Exception {
		host.signIn("player@example.com", 1);
		host.call(4, "{\"ui_num\":1}");
		WebView web = (WebView) view(top(), "webview");
		WebViewClient client = shadowOf(web).getWebViewClient();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Ordinary http links stay in the web view (false) and start no activity.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://sdkweb.gameplatform.example/event/online"));
		assertNull(app.getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
		Intent opened = app.getNextStartedActivity();
		assertEquals("zxing://scan/", opened.getDataString());
		assertEquals("com.example.scanner", opened.getPackage());
		app.checkActivities(true);
		// A market: link that no app can open is still handled without a crash.
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game"));
	}
}
