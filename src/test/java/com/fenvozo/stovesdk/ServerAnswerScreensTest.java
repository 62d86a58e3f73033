/*
 * Drives the server's sign-in answers through the notice, update and ban screens under
 * Robolectric. Each test sets fields on the shared Platform.Game record for EXAMPLEGAME_GOOGLE, or
 * signs in a member seeded with a ban, and runs an auto login through UnityHost. It then checks
 * the fragment and texts on the most recent activity, taps its buttons, and reads the JSON that
 * UnityPlayer.sentMessages collected. The game record outlives each test, so tearDown clears the
 * notice and both update versions before closing the host.
 */
package com.fenvozo.stovesdk;

import static com.fenvozo.stovesdk.StartJobsTest.only;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvozo.stovesdk.fragment.BanFragment;
import com.fenvozo.stovesdk.fragment.NoticeFragment;
import com.fenvozo.stovesdk.fragment.UpdateFragment;
import com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity;
import com.fenvozo.stovesdkcore.utils.S;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.Platform;
import stubserver.StubServer;

/** The notice, update and ban screens that the server's sign-in answers open, driven as a player would. */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswerScreensTest {

	private UnityHost host;
	/**
	 * The live record held by StubServer.platform(), not a copy: writing its fields changes what
	 * the server answers to every later sign-in.
	 */
	private Platform.Game game;

	@Before
	public void setUp() throws Exception {
		host = new UnityHost();
		game = StubServer.platform().game("EXAMPLEGAME_GOOGLE");
	}

	@After
	public void tearDown() throws Exception {
		// Cleared before the host closes, so the next test's sign-in meets neither a notice nor an
		// update.
		game.notice = null;
		game.update_version = null;
		game.update_required_version = null;
		host.close();
	}

	private View view(String idName) {
		// The last entry of host.screens is the activity opened most recently; with no screen
		// open, get(-1) throws IndexOutOfBoundsException.
		Activity screen = host.screens.get(host.screens.size() - 1);
		return screen.findViewById(S.getIdsId(screen, idName));
	}

	private String text(String idName) {
		// Throws ClassCastException if the named view is not a TextView.
		return ((TextView) view(idName)).getText().toString();
	}

	/**
	 * Package-visible and static so SessionJobsTest can hand the same notice to a heartbeat; each
	 * call builds a new map.
	 */
	static Map<String, String> notice() {
		Map<String, String> notice = new HashMap<String, String>();
		notice.put("notice_title", "Maintenance");
		notice.put("notice_message", "The game is closed until 06:00.");
		notice.put("notice_url", "http://sdkweb.gameplatform.example/notice/1");
		return notice;
	}

	@Test
	public void noticeShowsAndItsLinkOpensTheNoticePage() throws Exception {
		game.notice = notice();
		// An empty list means Unity got no answer yet, because the sign-in waits on the notice
		// screen.
		assertTrue(host.autoLogin("screens@example.com").isEmpty());
		assertTrue(host.topFragment() instanceof NoticeFragment);
		assertEquals("Maintenance", text("tv_notice_title"));
		assertEquals("The game is closed until 06:00.", text("tv_notice_content"));
		assertEquals("Go to the official site", text("bt_notice_notice"));

		// The count before the tap marks where the tap's own answer lands in sentMessages.
		int before = UnityPlayer.sentMessages.size();
		view("bt_notice_notice").performClick();
		// The button starts an ACTION_VIEW intent for notice_url, which Robolectric records
		// instead of opening a browser.
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://sdkweb.gameplatform.example/notice/1", page.getDataString());
		// Lets the queued work run, so the answer and the finishing screen are in place before
		// they are read.
		host.settle();
		JSONObject answer = new JSONObject(UnityPlayer.sentMessages.get(before).message);
		assertEquals(1, answer.getInt("api_id"));
		assertEquals(39004, answer.getInt("return_code"));
		assertTrue(host.screens.get(host.screens.size() - 1).isFinishing());
	}

	@Test
	public void optionalUpdateAsksOffWifiAndItsCancelSignsIn() throws Exception {
		game.update_version = "1.8.0";
		// Only update_version is set and update_required_version stays null, so the screen offers
		// the optional update: the two-button row shows and the single button is gone.
		game.update_url = "market://details?id=com.fenvozo.stovesdk";
		assertTrue(host.autoLogin("screens@example.com").isEmpty());
		assertTrue(host.topFragment() instanceof UpdateFragment);
		assertEquals(View.VISIBLE, view("ll_update_two").getVisibility());
		assertEquals(View.GONE, view("bt_update_delete").getVisibility());
		assertEquals("New version: 1.8.0", text("tv_update_version"));

		// The device is on mobile data: updating asks first.
		host.click("bt_update_update");
		// Tapping update on mobile data swaps ll_update for ll_wifi; cancelling that question
		// brings ll_update back.
		assertEquals(View.VISIBLE, view("ll_wifi").getVisibility());
		assertEquals(View.GONE, view("ll_update").getVisibility());
		host.click("bt_wifi_cancel");
		assertEquals(View.VISIBLE, view("ll_update").getVisibility());

		// Cancelling an optional update goes on with the sign-in, so exactly one answer arrives:
		// return code 0 and the seeded member's memberNo, 141.
		JSONObject login = only(host.click("bt_update_cancel"));
		assertEquals(login.toString(), 0, login.getInt("return_code"));
		assertEquals(141, login.getJSONObject("login_info").getLong("memberNo"));
	}

	@Test
	public void forcedUpdateOffersOnlyTheUpdate() throws Exception {
		game.update_version = "1.8.0";
		// With the required version equal to the offered one, the update is forced: the two-button
		// row is hidden and only the button labelled Update remains.
		game.update_required_version = "1.8.0";
		assertTrue(host.autoLogin("screens@example.com").isEmpty());
		assertTrue(host.topFragment() instanceof UpdateFragment);
		assertEquals(View.GONE, view("ll_update_two").getVisibility());
		assertEquals(View.VISIBLE, view("bt_update_delete").getVisibility());
		assertEquals("Update", text("bt_update_delete"));
	}

	@Test
	public void noticeThatCameWhileTheUpdateWasShownShowsItself() throws Exception {
		game.update_version = "1.8.0";
		host.autoLogin("screens@example.com");
		// The notice is set after the update screen is already open, so it arrives with the
		// sign-in that the cancel below continues.
		game.notice = notice();
		host.click("bt_update_cancel");
		assertTrue(host.topFragment() instanceof NoticeFragment);
		assertEquals("Maintenance", text("tv_notice_title"));
	}

	@Test
	public void banShowsReasonAndDurationAndOkRefusesTheSignIn() throws Exception {
		assertTrue(host.autoLogin("banned@example.com").isEmpty());
		// The auto login flag stays on while the ban screen is shown; only the OK tap below clears
		// it.
		assertTrue(StoveSDKPluginActivity.getAutoLoginStatus());
		assertTrue(host.topFragment() instanceof BanFragment);
		assertEquals("Abusive chat", text("tv_ban_member_reason"));
		assertEquals("7 days", text("tv_ban_member_duration"));

		// OK answers api 1 with 39009 and the message "Restricted User", instead of a sign-in.
		JSONObject answer = only(host.click("bt_ban_member_ok"));
		assertEquals(1, answer.getInt("api_id"));
		assertEquals(39009, answer.getInt("return_code"));
		assertEquals("Restricted User", answer.getString("return_message"));
		assertFalse(StoveSDKPluginActivity.getAutoLoginStatus());
	}
}
