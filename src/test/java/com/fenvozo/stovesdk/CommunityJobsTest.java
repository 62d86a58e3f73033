/*
 * Robolectric tests that drive the SDK's launch-UI entry (host call 4 with a ui_num) the way a
 * Unity game does after sign-in, then check what comes out: overlay views added straight to the
 * window manager, the WebView's loaded URL, headers and cookies, JavaScript bridge callbacks, and
 * the JSON answers collected in UnityPlayer.sentMessages. Every helper works on the one UnityHost
 * made per test, and most tests call signIn first. Waits are polling loops of at most 20
 * host.settle rounds. Tests that change the server's online setting or token lifetime put it back
 * in a finally block.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.fenvozo.stovesdk.feed.community.CommunityMainView;
import com.fenvozo.stovesdk.feed.media.UploadAudioActivity;
import com.fenvozo.stovesdk.feed.view.QosFeedMainView;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.utils.S;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.FeedApi;
import stubserver.Platform;
import stubserver.StubServer;

/**
 * Community and feed: launch UI 200-204 and the web pages' openCommunity, called as Unity calls
 * them after sign-in, against the community and feed services of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

	/**
	 * Base address of the community and feed pages; loaded() matches on this prefix, and the
	 * expected URLs are built from it.
	 */
	private static final String PAGES = "http://qos.feedservice.example";

	/**
	 * Made fresh before each test and closed after it, so no activity, overlay or sign-in state
	 * carries over between tests.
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

	/** Signs the seeded player in once initialize has answered (it may take a while). */
	private void signIn() throws Exception {
		// Call 0 starts initialize; the loop stops after 20 settles even if Stove.isInitialize()
		// is still false, and sign-in then goes ahead anyway.
		host.call(0, "{}");
		for (int i = 0; i < 20 && !Stove.isInitialize(); i++) {
			host.settle();
		}
		host.signIn("player@example.com", 1);
	}

	private <T extends View> T overlay(Class<T> type) {
		return overlay(host.plugin.get(), type);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T overlay(Activity owner, Class<T> type) {
		// Overlays are added to the window directly rather than to an activity's content, so they
		// are found through the shadow window manager's list of views.
		WindowManager wm = (WindowManager) owner.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (type.isInstance(v)) {
				return (T) v;
			}
		}
		// Null means no overlay of that type is attached; tests assert this to show that an
		// overlay was closed.
		return null;
	}

	private WebView page(View overlay) {
		// The id is looked up by name through S at run time, so it is the same lookup for both
		// overlay types that contain a webview_feed.
		return (WebView) overlay.findViewById(S.getIdsId(host.plugin.get(), "webview_feed"));
	}

	/** The page of the overlay once it has loaded a URL that starts so (the network may be slow). */
	private WebView loaded(Activity owner, Class<? extends View> type, String urlStart) throws Exception {
		// Each round fetches the overlay again because it may only be attached, or only start
		// loading, after a settle; url stays null while there is no overlay or nothing has loaded.
		for (int i = 0; i < 20; i++) {
			View v = overlay(owner, type);
			String url = v == null ? null : shadowOf(page(v)).getLastLoadedUrl();
			if (url != null && url.startsWith(urlStart)) {
				return page(v);
			}
			host.settle();
		}
		throw new AssertionError("no " + type.getSimpleName() + " on " + urlStart);
	}

	private WebView loaded(Class<? extends View> type, String urlStart) throws Exception {
		return loaded(host.plugin.get(), type, urlStart);
	}

	/** Messages Unity got from index on. */
	private static List<JSONObject> sentSince(int from) throws Exception {
		List<JSONObject> got = new ArrayList<JSONObject>();
		// The list is copied before subList so the returned view is not tied to the live list; a
		// from greater than the current size throws.
		for (UnityPlayer.SentMessage m : new ArrayList<UnityPlayer.SentMessage>(UnityPlayer.sentMessages).subList(from, UnityPlayer.sentMessages.size())) {
			got.add(new JSONObject(m.message));
		}
		return got;
	}

	/** The first answer Unity got to a launch UI call (waiting for the network if need be). */
	private JSONObject answer(String params) throws Exception {
		// The count taken before the call marks where this call's answers begin.
		int before = UnityPlayer.sentMessages.size();
		host.call(4, params);
		for (int i = 0; i < 20 && UnityPlayer.sentMessages.size() == before; i++) {
			host.settle();
		}
		// If nothing arrived within 20 settles, get(0) throws IndexOutOfBoundsException and the
		// test fails there.
		return sentSince(before).get(0);
	}

	@Test
	public void communityByTypeKeyLoadsWithTokenAndClosesWithSuccess() throws Exception {
		signIn();
		// The result is asserted to be an empty list; the Success answer only arrives later, when
		// the page closes.
		assertEquals(new ArrayList<String>(), host.call(4, "{\"ui_num\":200,\"community_type_key\":\"event\"}"));

		WebView web = loaded(CommunityMainView.class, PAGES);
		assertEquals(PAGES + "/community/event", shadowOf(web).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		// The authorization header is a feed-service token that FeedApi resolves to member 101,
		// the seeded player; authorizationm must equal the platform access token the SDK stores.
		assertEquals(101, FeedApi.current().onlineMember(headers.get("authorization")).member_no);
		assertEquals(Stove.getAccessToken(host.plugin.get()), headers.get("authorizationm"));
		assertEquals("EXAMPLEGAME", headers.get("gameno"));
		assertTrue(CookieManager.getInstance().getCookie(PAGES).contains("playId=101"));

		// The page's close request goes through the bridge registered as _StoveJSBridge, with cb1
		// as its callback id.
		int before = UnityPlayer.sentMessages.size();
		((StoveJSBridge) shadowOf(web).getJavascriptInterface("_StoveJSBridge")).invoke("closeCommunity", "{}", "cb1");
		host.settle();
		JSONObject closed = sentSince(before).get(0);
		assertEquals(200, closed.getInt("ui_num"));
		assertEquals(0, closed.getInt("return_code"));
		assertEquals("Success", closed.getString("return_message"));
		// Closing must both answer Unity for ui 200 and detach the overlay.
		assertNull(overlay(CommunityMainView.class));
	}

	/** The online setting of app version 1.7.1 with key set to value (null: without key), for the next initialize. */
	private static void setting(String key, String value) throws Exception {
		// Starts from the 0.0.0 setting on disk, removes key, and adds it back only when value is
		// not null; the result is served for app version 1.7.1.
		String base = new String(Files.readAllBytes(new File(Platform.dataDir(),
				"sdkconfig/com.fenvozo.stovesdk/0.0.0/sdkconfig.json").toPath()), "UTF-8");
		JSONObject setting = new JSONObject(base);
		setting.getJSONObject("CONFIG_INFO").remove(key);
		if (value != null) {
			setting.getJSONObject("CONFIG_INFO").put(key, value);
		}
		StubServer.platform().putSdkConfig("com.fenvozo.stovesdk", "1.7.1", setting.toString());
	}

	@Test
	public void communityWithoutPageAnswersMinusOne() throws Exception {
		// With no home URL configured, ui 200 needs a type key that maps to a page; both a missing
		// key and an unknown key answer -1 and attach no overlay.
		setting("COMMUNITY_HOME_URL", null);
		try {
			signIn();
			JSONObject neither = answer("{\"ui_num\":200}");
			assertEquals(-1, neither.getInt("return_code"));
			assertEquals("Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !", neither.getString("return_message"));
			JSONObject unknownKey = answer("{\"ui_num\":200,\"community_type_key\":\"nokey\"}");
			assertEquals(-1, unknownKey.getInt("return_code"));
			assertEquals("No community page for nokey.", unknownKey.getString("return_message"));
			assertNull(overlay(CommunityMainView.class));
		} finally {
			// Sets version 1.7.1 back to null even when an assertion fails, so later tests do not
			// get the altered setting.
			StubServer.platform().putSdkConfig("com.fenvozo.stovesdk", "1.7.1", null);
		}
	}

	@Test
	public void communityHomePageGetsTokensOnlyOnTheCommunityHost() throws Exception {
		signIn();
		host.call(4, "{\"ui_num\":200}");
		WebView web = loaded(CommunityMainView.class, PAGES);
		assertEquals(PAGES + "/community/home", shadowOf(web).getLastLoadedUrl());
		StoveJSBridge bridge = (StoveJSBridge) shadowOf(web).getJavascriptInterface("_StoveJSBridge");

		// onPageStarted tells the WebView client which page is current; the bridge decides from
		// that URL whether tokens may be handed out.
		shadowOf(web).getWebViewClient().onPageStarted(web, PAGES + "/community/home", null);
		bridge.invoke("requestAccessToken", "{}", "cb1");
		host.settle();
		String callback = shadowOf(web).getLastLoadedUrl();
		// The callback is a javascript: URL whose third argument is a JS string literal holding
		// JSON, for example callback("cb1", null, "{\"authorization\":\"…\"}").
		assertTrue(callback, callback.startsWith("javascript:StoveJSBridge.callback(\"cb1\", null, "));
		// Takes the text after "null, " up to the closing parenthesis, has Gson unquote the string
		// literal, then parses the JSON inside.
		String token = new JSONObject(new Gson().fromJson(callback.substring(callback.indexOf("null, ") + 6,
				callback.length() - 1), String.class)).getString("authorization");
		assertEquals(101, FeedApi.current().onlineMember(token).member_no);

		// Kept so the next check can show that requestAccessTokenM fetched a new platform token
		// and stored it.
		String old = Stove.getAccessToken(host.plugin.get());
		bridge.invoke("requestAccessTokenM", "{}", "cb1m");
		host.settle();
		callback = shadowOf(web).getLastLoadedUrl();
		assertTrue(callback, callback.startsWith("javascript:StoveJSBridge.callback(\"cb1m\", null, "));
		String mobile = new JSONObject(new Gson().fromJson(callback.substring(callback.indexOf("null, ") + 6,
				callback.length() - 1), String.class)).getString("authorizationm");
		// The mobile token must differ from the old one and equal the token the SDK now holds.
		assertTrue(!mobile.equals(old) && mobile.equals(Stove.getAccessToken(host.plugin.get())));

		// Another host makes both requests fail; only the last loaded URL (cb3) is checked, and it
		// carries an error object as its second argument.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://sdkweb.gameplatform.example/other", null);
		bridge.invoke("requestAccessToken", "{}", "cb2");
		bridge.invoke("requestAccessTokenM", "{}", "cb3");
		host.settle();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:StoveJSBridge.callback(\"cb3\", \"{"));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("not allowed"));
	}

	@Test
	public void platformTokenRefusedOnRefreshAnswersThePageWithAnError() throws Exception {
		signIn();
		host.call(4, "{\"ui_num\":200}");
		WebView web = loaded(CommunityMainView.class, PAGES);
		shadowOf(web).getWebViewClient().onPageStarted(web, PAGES + "/community/home", null);
		// Revoking the player's tokens makes the refresh behind requestAccessTokenM fail, and that
		// error reaches the page.
		StubServer.platform().revokeTokens(StubServer.platform().memberById("player@example.com"));
		((StoveJSBridge) shadowOf(web).getJavascriptInterface("_StoveJSBridge")).invoke("requestAccessTokenM", "{}", "cb1");
		host.settle();
		String callback = shadowOf(web).getLastLoadedUrl();
		assertTrue(callback, callback.startsWith("javascript:StoveJSBridge.callback(\"cb1\", \"{") && callback.contains("refresh token"));
	}

	@Test
	public void boardAndTagsGoIntoTheCommunityUrl() throws Exception {
		signIn();
		// tagGroupKey becomes board_key, read tags are joined with commas into r_tag, and write
		// tags into w_tag.
		host.call(4, "{\"ui_num\":201,\"tagGroupKey\":\"free\",\"extensionTag\":{\"read\":[\"r1\",\"r2\"],\"write\":[\"w1\"]}}");
		assertEquals(PAGES + "/community/home?board_key=free&r_tag=r1,r2&w_tag=w1",
				shadowOf(loaded(CommunityMainView.class, PAGES)).getLastLoadedUrl());
	}

	private File file(String name, byte[] data) throws Exception {
		// Files go in the plugin's cache directory and replace any file of the same name.
		File file = new File(host.plugin.get().getCacheDir(), name);
		Files.write(file.toPath(), data);
		return file;
	}

	private File image(String name) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A real 4x4 PNG, so any decoding of the image succeeds.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return file(name, out.toByteArray());
	}

	/** The temp card of the write page the overlay loaded. */
	private FeedApi.TempCard writtenCard() throws Exception {
		// Waits for the write page; the text after the first '=' is the temp card number, which
		// FeedApi looks up.
		String url = shadowOf(loaded(CommunityMainView.class, PAGES + "/community/write?temp_card_no=")).getLastLoadedUrl();
		return FeedApi.current().card(url.substring(url.indexOf('=') + 1));
	}

	@Test
	public void mediaListIsUploadedToOneTempCardThenTheWritePageOpens() throws Exception {
		signIn();
		File shot = image("shot.png");
		// The bytes include 0xff, 0, LF and CR so the upload is shown to keep binary content
		// unchanged.
		File song = file("song.mp3", new byte[] {1, 2, 3, (byte) 0xff, 0, 10, 13});
		// Paths go into the JSON unescaped, which works for these cache-dir paths.
		host.call(4, "{\"ui_num\":204,\"media\":[{\"type\":\"IMAGE\",\"path\":\"" + shot + "\"},"
				+ "{\"type\":\"MUSIC\",\"path\":\"" + song + "\",\"extra\":{\"title\":\"Song\"}}]}");
		FeedApi.TempCard card = writtenCard();
		// Both items must go to one card, in request order, with the MUSIC extra kept as its
		// metaContent.
		assertEquals(2, card.media.size());
		assertEquals("IMAGE", card.media.get(0).type);
		assertEquals("MUSIC", card.media.get(1).type);
		assertTrue(Arrays.equals(Files.readAllBytes(song.toPath()), card.media.get(1).data));
		assertEquals("Song", new JSONObject(card.media.get(1).metaContent).getString("title"));
	}

	@Test
	public void screenshotIsUploadedThenTheWritePageOpens() throws Exception {
		signIn();
		host.call(4, "{\"ui_num\":202,\"image\":\"" + image("shot.png") + "\"}");
		FeedApi.TempCard card = writtenCard();
		assertEquals(1, card.media.size());
		assertEquals("IMAGE", card.media.get(0).type);
	}

	@Test
	public void uploadWithoutItsFileAnswers39002() throws Exception {
		signIn();
		// A missing file answers 39002 with the localized not-found text.
		JSONObject missing = answer("{\"ui_num\":202,\"image\":\"/no/such/shot.png\"}");
		assertEquals(39002, missing.getInt("return_code"));
		assertEquals(S.getString(host.plugin.get(), "community_alert_error_not_found_file"), missing.getString("return_message"));
		// The same code is answered when image is absent, and when media is a plain string instead
		// of a list.
		assertEquals(39002, answer("{\"ui_num\":202}").getInt("return_code"));
		assertEquals(39002, answer("{\"ui_num\":204,\"media\":\"/no/such/shot.png\"}").getInt("return_code"));
		assertNull(overlay(CommunityMainView.class));
	}

	@Test
	public void mediaReplyWithoutItsCardAnswers39001() throws Exception {
		// Points media creation at the image endpoint, whose reply has no card, so ui 204 answers
		// 39001 and opens nothing.
		setting("COMMUNITY_API_CREATE_MEDIA_URL", "http://apis.feedservice.example/feed/v1/CreateFeedImage");
		try {
			signIn();
			JSONObject failed = answer("{\"ui_num\":204,\"media\":[{\"type\":\"MUSIC\",\"path\":\"" + file("song.mp3", new byte[] {1, 2, 3}) + "\"}]}");
			assertEquals(39001, failed.getInt("return_code"));
			assertNull(overlay(CommunityMainView.class));
		} finally {
			StubServer.platform().putSdkConfig("com.fenvozo.stovesdk", "1.7.1", null);
		}
	}

	/** App version 2.0.0, whose online setting has the social type FEED, then sign-in. */
	private void signInOnFeedType() throws Exception {
		// The version name is changed before initialize so the SDK asks for the 2.0.0 setting.
		shadowOf(host.plugin.get().getPackageManager()).getInternalMutablePackageInfo(host.plugin.get().getPackageName()).versionName = "2.0.0";
		signIn();
	}

	@Test
	public void feedTypeOpensTheFeedView() throws Exception {
		signInOnFeedType();
		// With the FEED type, ui 200 opens QosFeedMainView at /feeds/ instead of the community
		// overlay.
		host.call(4, "{\"ui_num\":200}");
		WebView web = loaded(QosFeedMainView.class, PAGES);
		assertEquals(PAGES + "/feeds/", shadowOf(web).getLastLoadedUrl());
		assertEquals(101, FeedApi.current().onlineMember(shadowOf(web).getLastAdditionalHttpHeaders().get("authorization")).member_no);
		int before = UnityPlayer.sentMessages.size();
		((StoveJSBridge) shadowOf(web).getJavascriptInterface("_StoveJSBridge")).invoke("closeCommunity", "{}", "cb1");
		host.settle();
		assertEquals(0, sentSince(before).get(0).getInt("return_code"));
		assertNull(overlay(QosFeedMainView.class));

		// ui 201 also opens the feed view on /feeds/.
		host.call(4, "{\"ui_num\":201}");
		assertEquals(PAGES + "/feeds/", shadowOf(loaded(QosFeedMainView.class, PAGES)).getLastLoadedUrl());
	}

	/** The feed's write screen the last launch UI call opened, with the game's image as its one picked image. */
	private Activity writer() {
		// The last started screen must be UploadAudioActivity, with exactly the one image passed
		// by the game in its list.
		Activity writer = host.screens.get(host.screens.size() - 1);
		assertEquals(UploadAudioActivity.class, writer.getClass());
		assertEquals(1, ((ViewGroup) writer.findViewById(S.getIdsId(writer, "llImagelistContent"))).getChildCount());
		return writer;
	}

	@Test
	public void feedWriterPostsTheGamesImageWithTheGroupsTags() throws Exception {
		signInOnFeedType();
		String shot = image("shot.png").getPath();
		host.call(4, "{\"ui_num\":202,\"image\":\"" + shot + "\",\"tagGroupKey\":\"screenshot\",\"extensionTag\":{\"write\":[\"event\"]}}");
		Activity writer = writer();
		TextView tags = (TextView) writer.findViewById(S.getIdsId(writer, "tvTags"));
		// Tags fill in after a network answer, so this waits up to 20 settles for the text.
		for (int i = 0; i < 20 && tags.getText().length() == 0; i++) {
			host.settle();
		}
		// Order is group key, then mygame, then the write tags, each followed by a space.
		assertEquals("#screenshot #mygame #event ", tags.getText().toString());
		((EditText) writer.findViewById(S.getIdsId(writer, "edDescription"))).setText("Look at this");
		int before = UnityPlayer.sentMessages.size();
		// Taken before posting and compared at the end, so the post must not leave extra Volley
		// threads running.
		int threads = UnityHost.volleyThreads();
		writer.findViewById(S.getIdsId(writer, "btnRegi")).performClick();
		host.settle();
		List<JSONObject> answers = sentSince(before);
		assertEquals(1, answers.size());
		assertEquals(202, answers.get(0).getInt("ui_num"));
		assertEquals(0, answers.get(0).getInt("return_code"));
		// The feed page is read over plain HTTP until the new post appears or 20 rounds pass.
		String feed = get(PAGES + "/feeds/");
		for (int i = 0; i < 20 && !feed.contains("Look at this"); i++) {
			host.settle();
			feed = get(PAGES + "/feeds/");
		}
		// Posted tags appear joined without spaces, with a count of one image.
		assertTrue(feed, feed.contains("Player: Look at this\n#screenshot#mygame#event [1 images]"));
		assertEquals(threads, UnityHost.volleyThreads());

		// A second writer, opened by ui 204 and closed with btnClose, answers 204 with return code
		// 0.
		host.call(4, "{\"ui_num\":204,\"media\":[{\"type\":\"IMAGE\",\"path\":\"" + shot + "\"}]}");
		writer = writer();
		before = UnityPlayer.sentMessages.size();
		writer.findViewById(S.getIdsId(writer, "btnClose")).performClick();
		host.settle();
		assertEquals(204, sentSince(before).get(0).getInt("ui_num"));
		assertEquals(0, sentSince(before).get(0).getInt("return_code"));
	}

	@Test
	public void feedWriterWithoutItsImageFileAnswersFail() throws Exception {
		signInOnFeedType();
		// Under FEED a missing image answers -1 with Fail, and the writer screen is already
		// finishing.
		JSONObject fail = answer("{\"ui_num\":202,\"image\":\"/no/such/shot.png\"}");
		assertEquals(-1, fail.getInt("return_code"));
		assertEquals("Fail", fail.getString("return_message"));
		assertTrue(host.screens.get(host.screens.size() - 1).isFinishing());
	}

	@Test
	public void feedWriterShowsTheErrorWhenTheServerRefusesTheSession() throws Exception {
		signInOnFeedType();
		// With revoked tokens the writer still opens, but it shows this error text as a toast.
		StubServer.platform().revokeTokens(StubServer.platform().memberById("player@example.com"));
		host.call(4, "{\"ui_num\":202,\"image\":\"" + image("shot.png") + "\"}");
		writer();
		assertEquals("ERROR - invalid reposne", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedWriterShowsTheErrorWhenTheSessionHasExpired() throws Exception {
		Platform platform = StubServer.platform();
		// The lifetime is lowered to 2000 and the test sleeps 2100 ms of real time, so the token
		// has run out before the writer opens.
		long lifetime = platform.accessTokenExpiresIn;
		platform.accessTokenExpiresIn = 2000;
		try {
			signInOnFeedType();
			Thread.sleep(2100);
			host.call(4, "{\"ui_num\":202,\"image\":\"" + image("shot.png") + "\"}");
			writer();
			for (int i = 0; i < 4; i++) {
				// Four one-second idles of the main looper let delayed main-thread work run before
				// the toast is read.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				host.settle();
			}
			assertEquals("ERROR - empty access token", ShadowToast.getTextOfLatestToast());
		} finally {
			platform.accessTokenExpiresIn = lifetime;
		}
	}

	@Test
	public void feedWriterTakesAtMostFortyImages() throws Exception {
		signInOnFeedType();
		host.call(4, "{\"ui_num\":202,\"image\":\"" + image("shot.png") + "\"}");
		Activity writer = writer();
		// The provider is created on the authority media, and any picture id it is asked for
		// resolves to pick.png.
		MediaStoreProvider.path = image("pick.png").getPath();
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		// Ids 1 to 41 make 41 picked images; with the game's image already in the list that is 42
		// offered, and the list stops at 40 with the max-image toast.
		ClipData picked = ClipData.newRawUri("Image", Uri.parse("content://com.android.providers.media.documents/document/image%3A1"));
		for (int id = 2; id <= 41; id++) {
			picked.addItem(new ClipData.Item(Uri.parse("content://com.android.providers.media.documents/document/image%3A" + id)));
		}
		Intent result = new Intent();
		result.setClipData(picked);
		writer.findViewById(S.getIdsId(writer, "btnGallery")).performClick();
		// Answers the gallery request the writer started with RESULT_OK and the clip data.
		shadowOf(writer).receiveResult(shadowOf(writer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		assertEquals(40, ((ViewGroup) writer.findViewById(S.getIdsId(writer, "llImagelistContent"))).getChildCount());
		assertEquals(S.getString(writer, "feed_toast_notice_max_image"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launchUiPageOpensCommunityOnItsLanding() throws Exception {
		signIn();
		// ui 1 opens the launch page; its bridge's openCommunity with landing event attaches the
		// community overlay to that screen, not to the plugin activity.
		host.call(4, "{\"ui_num\":1}");
		Activity screen = host.screens.get(host.screens.size() - 1);
		WebView launchPage = (WebView) screen.findViewById(S.getIdsId(screen, "webview"));
		((StoveJSBridge) shadowOf(launchPage).getJavascriptInterface("_StoveJSBridge"))
				.invoke("openCommunity", "{\"landing\":\"event\"}", "cb1");
		assertEquals(PAGES + "/community/event", shadowOf(loaded(screen, CommunityMainView.class, PAGES)).getLastLoadedUrl());
	}

	/** The device's media store, whose pictures (any id) are all the file at path. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static so the test can set it before the provider is created and every instance reads
		 * it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data", "_display_name"});
			// Only a selection ending in =digits gets a row; for example _id=42 gives (42, path,
			// "pick.png"), and any other selection gives an empty cursor.
			if (selection != null && selection.matches(".*=\\d+")) {
				cursor.addRow(new Object[] {Integer.parseInt(selection.substring(selection.lastIndexOf('=') + 1)), path, "pick.png"});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Reads the whole response body as UTF-8 and closes the stream.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(ByteStreams.toByteArray(in), "UTF-8");
		}
	}

	@Test
	public void uploadScreenSendsPickedImagesAndRegisterAnswersTheListener() throws Exception {
		signIn();
		host.call(4, "{\"ui_num\":200}");
		loaded(CommunityMainView.class, PAGES);
		MediaStoreProvider.path = image("pick.png").getPath();
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		final List<String> answers = new ArrayList<String>();
		// Opened directly with the tag text #song; the listener records which callbacks fire and
		// in what order.
		UploadAudioActivity.openUploadMediaActivity(host.plugin.get(), "#song", new UploadAudioActivity.UploadMediaActivityListener() {
			@Override
			public void onResult() {
				answers.add("result");
			}

			@Override
			public void onClose() {
				answers.add("close");
			}
		});
		host.settle();
		Activity screen = host.screens.get(host.screens.size() - 1);
		assertEquals("#song", ((TextView) screen.findViewById(S.getIdsId(screen, "tvTags"))).getText().toString());
		WebView preview = (WebView) screen.findViewById(S.getIdsId(screen, "wbMediaInfo"));
		// The preview WebView loads asynchronously, so this waits until it has a URL, which must
		// be under /preview/.
		for (int i = 0; i < 20 && shadowOf(preview).getLastLoadedUrl() == null; i++) {
			host.settle();
		}
		assertTrue(shadowOf(preview).getLastLoadedUrl().startsWith(PAGES + "/preview/"));

		screen.findViewById(S.getIdsId(screen, "btnGallery")).performClick();
		// The gallery button must start an ACTION_OPEN_DOCUMENT request; the answer carries one
		// URI with id 42.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));
		((EditText) screen.findViewById(S.getIdsId(screen, "edDescription"))).setText("My song");
		screen.findViewById(S.getIdsId(screen, "btnRegi")).performClick();
		// Register calls onResult before any settle, and onClose is never called.
		assertEquals(Collections.singletonList("result"), answers);
		String feed = get(PAGES + "/feeds/");
		// The post shows up on the feed page asynchronously, so this polls until it appears or 20
		// rounds pass.
		for (int i = 0; i < 20 && !feed.contains("Player: My song"); i++) {
			host.settle();
			feed = get(PAGES + "/feeds/");
		}
		assertTrue(feed, feed.contains("Player: My song") && feed.contains("[1 images]"));
	}
}
