/*
 * Runs the SDK's start API ids the way Unity calls them and checks the JSON answers Unity
 * receives. Each test gets a fresh UnityHost, which calls StoveSDKPluginActivity.invoke, runs the
 * main looper until nothing new happens, and returns the messages sent during that time. tearDown
 * closes the host after every test. The helper only() requires exactly one answer and parses it.
 * Some tests also drive permission results, dialogs and started screens directly through
 * Robolectric shadows.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.content.BroadcastReceiver;

import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity;
import com.fenvozo.stovesdk.receiver.StoveReceiver;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import stubserver.StubServer;

/** The start jobs, called as Unity calls them, against the platform stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/**
	 * A new host for each test, so screens and messages recorded in one test do not carry into the
	 * next.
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

	/**
	 * If the count is not 1, the assertion message shows the whole list, so a missing or extra
	 * answer is visible.
	 */
	static JSONObject only(List<String> messages) throws Exception {
		assertEquals(messages.toString(), 1, messages.size());
		return new JSONObject(messages.get(0));
	}

	@Test
	public void initializeAnswersConfigInfoAndGameIdOnce() throws Exception {
		// Api 0 with an empty JSON object answers with the game id and the SDK settings block.
		JSONObject first = only(host.call(0, "{}"));
		assertEquals(0, first.getInt("api_id"));
		assertEquals(first.toString(), 0, first.getInt("return_code"));
		assertEquals("EXAMPLEGAME", first.getString("game_id"));
		assertEquals("COMMUNITY", first.getJSONObject("config_info").getString("STOVE_SOCIAL_TYPE"));
		// A second api 0 call on the same host is not answered with 0 but with 39007.
		assertEquals(39007, only(host.call(0, "{}")).getInt("return_code"));
	}

	@Test
	public void initializeRefusesAnOnlineSettingWithoutGameId() throws Exception {
		// Stores a setting for this package and version whose GAME_INFO has only a market game id;
		// the finally block clears it so later tests get the default setting.
		StubServer.platform().putSdkConfig("com.fenvozo.stovesdk", "1.7.1",
				"{\"GAME_INFO\":{\"STOVE_MARKET_GAME_ID\":\"EXAMPLEGAME_GOOGLE\"},\"STOVE_INFO\":{}}");
		try {
			assertEquals(39999, only(host.call(0, "{}")).getInt("return_code"));
			StubServer.platform().putSdkConfig("com.fenvozo.stovesdk", "1.7.1", "{\"STOVE_INFO\":{}}");
			// A setting with no GAME_INFO at all is refused with the same code.
			assertEquals(39999, only(host.call(0, "{}")).getInt("return_code"));
			// The SDK's screens still open after the refused setting (here the storage permission screen).
			host.plugin.get().onRequestPermissionsResult(9999, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { -1 });
			// Pressing the negative button of the dialog that follows the denied result is what
			// starts the SDK screen below.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			host.settle();
			// The first activity the SDK started on this host is a StoveActivity.
			assertTrue(host.screens.get(0) instanceof StoveActivity);
		} finally {
			// Passing null removes the stored setting.
			StubServer.platform().putSdkConfig("com.fenvozo.stovesdk", "1.7.1", null);
		}
	}

	@Test
	public void configInfoNeedsInitialize() throws Exception {
		// Before api 0 has run, api 6 gets 39005 instead of settings.
		assertEquals(39005, only(host.call(6, null)).getInt("return_code"));
		// The message count is recorded first so that sentSince returns only the answer to the
		// next call.
		int mark = UnityPlayer.sentMessages.size();
		// The instance invoke form takes a request id, and the refused answer still carries it
		// back as request_id.
		StoveSdk.getInstance().invoke(host.plugin.get(), 6, null, "shop=1");
		host.settle();
		assertEquals("shop=1", only(UnityHost.sentSince(mark)).getString("request_id"));
		host.call(0, "{}");
		JSONObject config = only(host.call(6, null));
		assertEquals(0, config.getInt("return_code"));
		assertEquals(6, config.getInt("api_id"));
		assertEquals("30", config.getJSONObject("config_info").getString("COMMUNITY_EXPIRE_MINUTE"));
	}

	@Test
	public void permissionCheckAsksForStorageOnlyWhenMissing() throws Exception {
		// Robolectric grants no permissions by default, so the SDK asks for storage and uses the
		// given id 7 as the request code.
		host.call(11, "{\"stove_permission_request_id\":7}");
		assertEquals(7, shadowOf(host.plugin.get()).getLastRequestedPermission().requestCode);

		// Once storage is granted, the same call is answered through Unity rather than by a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		JSONObject granted = only(host.call(11, "{\"stove_permission_request_id\":7}"));
		assertEquals(11, granted.getInt("api_id"));
		assertEquals(0, granted.getInt("return_code"));
	}

	@Test
	public void deniedStorageReopensTheSdkScreenToAskAgain() throws Exception {
		// A grant result of -1 is Android's PERMISSION_DENIED.
		host.plugin.get().onRequestPermissionsResult(9999, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { -1 });
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Only the looper is run here, not settle(), so the started activity's intent stays queued
		// and the test can read it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(98, screen.getIntExtra("PalmpleUI_Number", 0));
		// Creating the screen from that intent is enough for it to ask for the permission again
		// with its own request code.
		StoveActivity activity = Robolectric.buildActivity(StoveActivity.class, screen).create().get();
		assertEquals(StoveActivity.REQUEST_PERMISSION_CHECK, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void pauseAndResumeReleaseAndRegisterTheReceiver() throws Exception {
		// Initializing is what registers the receiver; the test does not check it before that.
		host.call(0, "{}");
		assertTrue(receiverRegistered());
		host.call(9991, null);
		assertFalse(receiverRegistered());
		host.call(9992, null);
		assertTrue(receiverRegistered());
	}

	@Test
	public void autoLoginStatusAndAccessTokenFollowTheStoredTokens() throws Exception {
		// No tokens are stored at the start of a test, so auto login reads as off.
		assertFalse(StoveSDKPluginActivity.getAutoLoginStatus());
		StoveShare.setLoginRefreshToken(host.plugin.get(), "refresh-1");
		StoveShare.setAccessToken(host.plugin.get(), "access-1");
		assertTrue(StoveSDKPluginActivity.getAutoLoginStatus());
		assertEquals("access-1", StoveSDKPluginActivity.getAccessToken());
		assertTrue(StoveSDKPluginActivity.getVersions().startsWith("StoveSDKPluginActivity Ver.1.6.7"));
	}

	private static boolean receiverRegistered() {
		// A receiver counts if any registered wrapper holds a StoveReceiver instance, whatever
		// filter it was registered with.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			BroadcastReceiver r = w.getBroadcastReceiver();
			if (r instanceof StoveReceiver) {
				return true;
			}
		}
		return false;
	}
}
