/*
 * Opens MyRing (api 4, ui_num 10) and friends' rings through a UnityHost and works them through
 * the private view fields each screen keeps, read by reflection. Taps idle the main looper, click,
 * then settle, and results are checked in the StubServer platform, MyRingApi, the MessengerSDK
 * instance and the MessengerBridge roster. A friend's ring is reached through the messenger's
 * windows, which the tests find among the views the shadow window manager holds and search newest
 * first.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.StubAccount;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.stovesdk.fragment.AuthPhoneFragment;
import com.fenvozo.stovesdk.fragment.GameListFragment;
import com.fenvozo.stovesdk.fragment.MyRingContactFragment;
import com.fenvozo.stovesdk.fragment.MyRingFacebookFragment;
import com.fenvozo.stovesdk.fragment.MyRingFragment;
import com.fenvozo.stovesdk.fragment.MyRingFriendFragment;
import com.fenvozo.stovesdk.fragment.MyRingSettingFragment;
import com.fenvozo.stovesdk.fragment.ViewerFragment;
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.MyRingApi;
import stubserver.StubServer;

/**
 * MyRing (launch UI 10) and a friend's ring (screen 19), driven through their views against the
 * platform and messenger stand-ins. The stand-ins keep their state for the whole run, so a job
 * that changes a member signs in its own seeded one (210-213), and roster checks compare with
 * what the roster held before.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRingJobsTest {

	/** A 1x1 PNG, the picture the player picks from the gallery. */
	private static final byte[] PICKED = android.util.Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);

	/**
	 * Created per test in setUp and closed in tearDown.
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

	/** Signs the member in (once initialize has answered: the first HTTPS calls may be slow) and opens MyRing. */
	private MyRingFragment openMyRing(String memberId) throws Exception {
		signIn(memberId);
		host.call(4, "{\"ui_num\":10}");
		// The cast fails if api 4 left another screen on top.
		return (MyRingFragment) host.topFragment();
	}

	private void signIn(String memberId) throws Exception {
		host.call(0, "{}");
		// api 0 finishes later; up to ten settle rounds wait for Stove.isInitialize, and sign-in
		// goes ahead after ten even if it is still false.
		for (int i = 0; i < 10 && !Stove.isInitialize(); i++) {
			host.settle();
		}
		host.signIn(memberId, 1);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField looks at the runtime class alone, so a view kept in a superclass field
		// throws NoSuchFieldException; a wrong T fails at the caller, not here.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** Taps the view that the screen keeps in that field, as a player does (not twice within a moment), and lets the work settle. */
	private void tap(Object screen, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// performClick returns true only when a click listener is set, so a view that does nothing
		// fails the assertion; the one-second idle first runs pending tasks.
		assertTrue(name, this.<View>field(screen, name).performClick());
		host.settle();
	}

	private static String text(Object screen, String name) throws Exception {
		return MyRingJobsTest.<TextView>field(screen, name).getText().toString();
	}

	private Activity top() {
		return host.screens.get(host.screens.size() - 1);
	}

	private void back() throws Exception {
		top().onBackPressed();
		host.settle();
	}

	private void clickDialog(int which) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		host.settle();
	}

	/** The rows of a list screen, as its list draws them. */
	private static List<View> rows(Fragment screen) {
		// Rows are built fresh by the adapter with no recycled view, so rows scrolled off screen
		// are included; a screen without a ListView ends in a NullPointerException.
		ListView list = findList(screen.getView());
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first view under v showing that text, or null. */
	private static View withText(View v, String text) {
		// Checks neither visibility nor hints, so hidden views can match.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The messenger windows open on the game's screen, last one last. */
	private static List<View> windows() {
		// The messenger's windows are views added through the main context's window manager; the
		// Robolectric shadow lists them in the order added.
		WindowManager wm = (WindowManager) StoveShare.getMainContext().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	private static View windowRow(String text) {
		List<View> windows = windows();
		// Searching from the last window back lets the newest window win when several show the
		// same text; null when none does.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View row = withText(windows.get(i), text);
			if (row != null) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void myRingShowsTheProfileViewsItAndSwitchesTheMainPicture() throws Exception {
		MyRingFragment ring = openMyRing("ring.owner@example.com");
		assertEquals("RingOwner", text(ring, "tvNickName"));
		assertEquals("Hello, ring!", text(ring, "tvTodayTalk"));
		// the main picture came from the stand-in: its blurred copy is the body's background
		assertNotNull(this.<View>field(ring, "llFrameBody").getBackground());

		// The main picture opens a ViewerFragment; back returns to MyRing.
		tap(ring, "ivProfileMain");
		assertTrue(host.topFragment() instanceof ViewerFragment);
		back();
		assertTrue(host.topFragment() instanceof MyRingFragment);

		// Tapping the first small picture makes it the main one: "210-b" moves to the front of the
		// member's profile images and the messenger gets "210-b_s.png".
		tap(ring, "ivProfile1");
		assertEquals("210-b", StubServer.platform().member(210).profile_images.get(0));
		assertEquals("210-b_s.png", field(com.fenvozo.messenger.MessengerSDK.getInstance(), "profileImageFileName"));
	}

	@Test
	public void settingsSaveNicknameStatusAndANewPicture() throws Exception {
		MyRingFragment ring = openMyRing("ring.setting@example.com");
		tap(ring, "vSetting");
		MyRingSettingFragment setting = (MyRingSettingFragment) host.topFragment();

		tap(setting, "ivProfile");
		// The picture view requests storage permission with code 202; the test grants it by hand,
		// which starts an ACTION_PICK for a result.
		assertEquals(202, shadowOf(top()).getLastRequestedPermission().requestCode);
		top().onRequestPermissionsResult(202, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		Intent pick = shadowOf(top()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The content resolver serves PICKED for the picked URI, so the upload reads those bytes;
		// the stored name is expected to start with "211-up".
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked,
				() -> new ByteArrayInputStream(PICKED));
		shadowOf(top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		host.settle();
		String uploaded = StubServer.platform().member(211).profile_images.get(0);
		assertTrue(uploaded, uploaded.startsWith("211-up"));

		this.<EditText>field(setting, "etNickName").setText("RingRenamed");
		this.<EditText>field(setting, "etStatusMessage").setText("Out fishing");
		back();
		// Leaving with unsaved edits asks first; the negative button keeps the settings screen.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(host.topFragment() instanceof MyRingSettingFragment);
		// Save stores the status on the platform, and the dialog's OK returns to MyRing, which
		// shows the new texts.
		tap(setting, "btSave");
		assertEquals("Out fishing", StubServer.platform().member(211).status_message);
		clickDialog(AlertDialog.BUTTON_POSITIVE);

		assertTrue(host.topFragment() instanceof MyRingFragment);
		assertEquals("RingRenamed", text(ring, "tvNickName"));
		assertEquals("Out fishing", text(ring, "tvTodayTalk"));
		assertEquals(uploaded + "_s.png", field(com.fenvozo.messenger.MessengerSDK.getInstance(), "profileImageFileName"));
	}

	@Test
	public void contactsNeedAVerifiedPhoneThenListAndAddFriends() throws Exception {
		MyRingFragment ring = openMyRing("ring.contact@example.com");
		int friends = Integer.parseInt(text(ring, "tvFriendsCount"));
		tap(ring, "vContact");
		// Contacts need a verified phone, so confirming the dialog opens the phone check.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		AuthPhoneFragment auth = (AuthPhoneFragment) host.topFragment();

		this.<EditText>field(auth, "etPhoneNumber").setText("010-5550-1234");
		tap(auth, "btSend");
		// The code is looked up under the number without its hyphens.
		String code = MyRingApi.sentCode("01055501234");
		assertNotNull(code);
		// A wrong code, with a 0 in front, keeps the phone screen and leaves the member's
		// certified number unset.
		this.<EditText>field(auth, "etCertNumber").setText("0" + code);
		tap(auth, "btConfirm");
		assertTrue(host.topFragment() instanceof AuthPhoneFragment);
		assertNull(StubServer.platform().member(212).certified_phone_number);
		this.<EditText>field(auth, "etCertNumber").setText(code);
		tap(auth, "btConfirm");

		MyRingContactFragment contacts = (MyRingContactFragment) host.topFragment();
		View stranger = null;
		// Keeps the last row that shows "Stranger".
		for (View row : rows(contacts)) {
			if (withText(row, "Stranger") != null) {
				stranger = row;
			}
		}
		// The row's second child is the add button, tagged with the roster model it adds.
		View add = ((ViewGroup) stranger).getChildAt(1);
		assertTrue(add.getTag() instanceof BaseRosterModel);
		// Idled by hand, since tap() reads views from fields and this button is not one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		add.performClick();
		host.settle();
		assertNotNull(MessengerBridge.getInstance().getRosterModel(204));

		back();
		// The friend count rose by one, and a second contacts tap opens the list without the phone
		// check.
		assertEquals(String.valueOf(friends + 1), text(ring, "tvFriendsCount"));
		tap(ring, "vContact");
		assertTrue(host.topFragment() instanceof MyRingContactFragment);
	}

	@Test
	public void settingsOpenWhenTheProfileFailedToLoad() throws Exception {
		signIn("ring.owner@example.com");
		// the session ended on the server (signed out elsewhere): the profile load fails
		StubServer.platform().revokeTokens(StubServer.platform().memberById("ring.owner@example.com"));
		host.call(4, "{\"ui_num\":10}");
		MyRingFragment ring = (MyRingFragment) host.topFragment();
		assertEquals("", text(ring, "tvNickName"));
		tap(ring, "vSetting");
		assertTrue(host.topFragment() instanceof MyRingSettingFragment);
	}

	@Test
	public void facebookSignInLinksTheAccountAndListsFacebookFriends() throws Exception {
		StubAccount.signOut();
		MyRingFragment ring = openMyRing("ring.visitor@example.com");
		assertEquals("0", text(ring, "tvFacebookCount"));
		tap(ring, "vFacebook");
		clickDialog(AlertDialog.BUTTON_POSITIVE);

		// Confirming the dialog links StubAccount.ID as the member's facebook_id.
		assertEquals(StubAccount.ID, StubServer.platform().member(213).facebook_id);
		MyRingFacebookFragment facebook = (MyRingFacebookFragment) host.topFragment();
		boolean listed = false;
		for (View row : rows(facebook)) {
			listed |= withText(row, "Facebook Friend") != null;
		}
		assertTrue(listed);
		back();
		assertEquals("1", text(ring, "tvFacebookCount"));
	}

	/** MyRing's friends row, then a member chosen in the messenger's main window: that member's ring. */
	private MyRingFriendFragment openFriendRing(String row) throws Exception {
		MyRingFragment ring = openMyRing("player@example.com");
		tap(ring, "vFriends");
		// The friends row finishes the ring's activity and shows the messenger in a window;
		// clicking a row there opens that member's ring. A row text no window shows ends in a
		// NullPointerException.
		assertTrue(top().isFinishing());
		windowRow(row).performClick();
		host.settle();
		return (MyRingFriendFragment) host.topFragment();
	}

	@Test
	public void friendsRowOpensTheMessengerAndAChosenMembersRing() throws Exception {
		MyRingFriendFragment friend = openFriendRing("Ring Friend (friend)");
		assertEquals(19, top().getIntent().getIntExtra("PalmpleUI_Number", 0));
		assertEquals("Ring Friend", text(friend, "tvNickName"));
		assertEquals("Let's play!", text(friend, "tvTodayTalk"));
		assertEquals("2", text(friend, "tvGameCount"));
	}

	@Test
	public void friendsRingListsGamesRemovesAndAddsTheFriendAndTalks() throws Exception {
		MyRingFriendFragment friend = openFriendRing("Ring Friend (friend)");
		tap(friend, "vGameList");
		List<String> games = new ArrayList<String>();
		for (View row : rows((GameListFragment) host.topFragment())) {
			// The second child of each game row holds the game's name.
			games.add(((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
		}
		assertEquals("[Example Game, Other Game]", games.toString());
		back();

		tap(friend, "vAddFriend");
		// On a friend's ring the add-friend view removes member 200 from the roster.
		assertNull(MessengerBridge.getInstance().getRosterModel(200));
		tap(friend, "vHome");
		// After removal the row lacks the "(friend)" suffix; opening the ring again and tapping
		// add puts member 200 back.
		windowRow("Ring Friend").performClick();
		host.settle();
		friend = (MyRingFriendFragment) host.topFragment();
		tap(friend, "vAddFriend");
		assertNotNull(MessengerBridge.getInstance().getRosterModel(200));

		// Talk shows a messenger window for the friend and finishes the ring's activity.
		tap(friend, "vTalk");
		assertNotNull(windowRow("Ring Friend"));
		assertTrue(top().isFinishing());
	}

	@Test
	public void friendsRowTappedAgainUndoesItsLastChange() throws Exception {
		MyRingFriendFragment friend = openFriendRing("Ring Friend (friend)");
		tap(friend, "vAddFriend");
		assertNull(MessengerBridge.getInstance().getRosterModel(200));
		tap(friend, "vAddFriend");
		assertNotNull(MessengerBridge.getInstance().getRosterModel(200));
		// After re-adding, the friends arrow is visible again.
		assertEquals(View.VISIBLE, this.<View>field(friend, "ivFriendsArrow").getVisibility());
	}

	@Test
	public void aFriendsRingDrawnAgainStartsNoNewRequestThreads() throws Exception {
		MyRingFriendFragment friend = openFriendRing("Ring Friend (friend)");
		// Threads after the first draw are the baseline; coming back from the game list must not
		// raise the count.
		int threads = UnityHost.volleyThreads();
		tap(friend, "vGameList");
		back();
		assertTrue(host.topFragment() instanceof MyRingFriendFragment);
		assertEquals(threads, UnityHost.volleyThreads());
	}

	@Test
	public void talkOnTheRingOfAMemberOffTheRosterOpensARoom() throws Exception {
		MyRingFriendFragment player = openFriendRing("New Player");
		assertEquals("Talk", text(player, "tvTalk"));
		tap(player, "vTalk");
		assertNotNull(windowRow("New Player"));
		assertTrue(top().isFinishing());
	}

	@Test
	public void aBlockedMembersRingOffersUnblockInsteadOfTalk() throws Exception {
		MyRingFriendFragment blocked = openFriendRing("Blocked Member (blocked)");
		assertEquals("Unblock", text(blocked, "tvTalk"));
		// Unblock turns the label to Talk without adding member 203 to the roster.
		tap(blocked, "vTalk");
		assertEquals("Talk", text(blocked, "tvTalk"));
		assertNull(MessengerBridge.getInstance().getRosterModel(203));
	}

	@Test
	public void closingMyRingTellsTheGame() throws Exception {
		MyRingFragment ring = openMyRing("player@example.com");
		int before = com.unity3d.player.UnityPlayer.sentMessages.size();
		tap(ring, "vClose");
		host.destroyFinished();
		// The message at index before is the first sent after the close; the contains checks rely
		// on the exact JSON text, with no spaces.
		String closed = com.unity3d.player.UnityPlayer.sentMessages.get(before).message;
		assertTrue(closed, closed.contains("\"return_message\":\"Closed UI - 10\""));
		assertTrue(closed, closed.contains("\"ui_num\":10"));
	}
}
