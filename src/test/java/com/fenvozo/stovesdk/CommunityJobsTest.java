package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fenvozo.stovesdk.feed.community.CommunityMainView;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.utils.S;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.FeedApi;

/**
 * Community and feed: launch UI 200-204 and the web pages' openCommunity, called as Unity calls
 * them after sign-in, against the community and feed services of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

	private static final String PAGES = "http://qos.feedservice.example";

	private UnityHost host;

	@Before
	public void setUp() throws Exception {
		host = new UnityHost();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T overlay(Class<T> type) {
		WindowManager wm = (WindowManager) host.plugin.get().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (type.isInstance(v)) {
				return (T) v;
			}
		}
		return null;
	}

	private WebView page(View overlay) {
		return (WebView) overlay.findViewById(S.getIdsId(host.plugin.get(), "webview_feed"));
	}

	/** Messages Unity got from index on. */
	private static List<JSONObject> sentSince(int from) throws Exception {
		List<JSONObject> got = new ArrayList<JSONObject>();
		for (UnityPlayer.SentMessage m : new ArrayList<UnityPlayer.SentMessage>(UnityPlayer.sentMessages).subList(from, UnityPlayer.sentMessages.size())) {
			got.add(new JSONObject(m.message));
		}
		return got;
	}

	@Test
	public void communityByTypeKeyLoadsWithTokenAndClosesWithSuccess() throws Exception {
		host.signIn("player@example.com", 1);
		assertEquals(new ArrayList<String>(), host.call(4, "{\"ui_num\":200,\"community_type_key\":\"event\"}"));

		CommunityMainView main = overlay(CommunityMainView.class);
		WebView web = page(main);
		assertEquals(PAGES + "/community/event", shadowOf(web).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		assertEquals(101, FeedApi.current().onlineMember(headers.get("authorization")).member_no);
		assertEquals(Stove.getAccessToken(host.plugin.get()), headers.get("authorizationm"));
		assertEquals("EXAMPLEGAME", headers.get("gameno"));
		assertTrue(CookieManager.getInstance().getCookie(PAGES).contains("playId=101"));

		int before = UnityPlayer.sentMessages.size();
		((StoveJSBridge) shadowOf(web).getJavascriptInterface("_StoveJSBridge")).invoke("closeCommunity", "{}", "cb1");
		host.settle();
		JSONObject closed = sentSince(before).get(0);
		assertEquals(200, closed.getInt("ui_num"));
		assertEquals(0, closed.getInt("return_code"));
		assertEquals("Success", closed.getString("return_message"));
		assertNull(overlay(CommunityMainView.class));
	}
}
