package stubserver;

/*
 * The community and feed services of the platform stand-in (see StubServer):
 * - sdkweb.gameplatform.example GET /resource/game_id/<game>/key/<key>: the community page of a
 *   key (data/community.json), for a signed-in member (platform access token).
 * - apis.feedservice.example /feed/v1/...: GetOnlineAccessToken (a platform access token buys an
 *   online token), CreateFeedMedia and CreateFeedImage (multipart uploads: each file is kept on a
 *   temp card, whose number the answer hands out and a later upload names to add to it),
 *   MediaPreview (keeps the item's meta_content, answers its preview page), TagGroupInfo (the tags
 *   of a tag group, data/community.json) and CreateFeed (a post from a text and a temp card).
 * - qos.feedservice.example: the community (/community/<board>), write (/community/write) and feed
 *   (/feeds/) pages and the previews, plain pages whose buttons call the SDK's JS bridge actions.
 * State in memory: online tokens, temp cards with their files, previews and posts.
 */

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class FeedApi {

	static final String SDKWEB_HOST = "sdkweb.gameplatform.example";
	static final String FEED_API_HOST = "apis.feedservice.example";
	static final String FEED_WEB_HOST = "qos.feedservice.example";

	/** The feed service's code for an unknown or expired token. */
	static final int TOKEN_EXPIRED = 515;
	static final int BAD_REQUEST = 400;
	static final int NOT_FOUND = 404;
	/** sdkweb: no community page under that key. */
	static final int UNKNOWN_RESOURCE = 40400;

	/** community.json: online token lifetime (seconds), the community pages by game and key, the tag groups. */
	private static class Data {
		long online_token_expires_in;
		Map<String, Map<String, String>> resources;
		Map<String, List<String>> tag_groups;
	}

	/** A file uploaded to a temp card. */
	public static class Media {
		public final String type;
		public final String fileName;
		public final byte[] data;
		public final String metaContent;

		Media(String type, String fileName, byte[] data, String metaContent) {
			this.type = type;
			this.fileName = fileName;
			this.data = data;
			this.metaContent = metaContent;
		}
	}

	/** The files of a post being written. */
	public static class TempCard {
		public final long memberNo;
		public final List<Media> media = Collections.synchronizedList(new ArrayList<Media>());

		TempCard(long memberNo) {
			this.memberNo = memberNo;
		}
	}

	private static class Post {
		final long memberNo;
		final String content;
		final TempCard card;

		Post(long memberNo, String content, TempCard card) {
			this.memberNo = memberNo;
			this.content = content;
			this.card = card;
		}
	}

	private static FeedApi current;

	private final Platform platform;
	private final Data data;
	/** Online access token -> member no and expiry. */
	private final Map<String, Platform.Session> onlineTokens = new ConcurrentHashMap<String, Platform.Session>();
	private final Map<String, TempCard> cards = new ConcurrentHashMap<String, TempCard>();
	private final List<String> previews = Collections.synchronizedList(new ArrayList<String>());
	private final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
	private final AtomicLong nextCardNo = new AtomicLong(5000);

	private FeedApi(Platform platform, Data data) {
		this.platform = platform;
		this.data = data;
	}

	/** The state of the running server's feed service, for tests. */
	public static synchronized FeedApi current() {
		return current;
	}

	/** The temp card with that number, or null. */
	public TempCard card(String tempCardNo) {
		return tempCardNo == null ? null : cards.get(tempCardNo);
	}

	static void register(StubServer server, Platform platform) {
		File file = new File(Platform.dataDir(), "community.json");
		final FeedApi api;
		try {
			api = new FeedApi(platform, StubServer.GSON.fromJson(
					new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Data.class));
		} catch (IOException e) {
			throw new IllegalStateException("stub server data not found: " + file, e);
		}
		synchronized (FeedApi.class) {
			current = api;
		}
		server.route(SDKWEB_HOST, "GET", "/resource/game_id/([^/]+)/key/([^/]+)", api::resource);
		server.route(FEED_API_HOST, "POST", "/feed/v1/GetOnlineAccessToken", api::onlineAccessToken);
		server.route(FEED_API_HOST, "POST", "/feed/v1/CreateFeedMedia", request -> api.upload(request, "media_file", true));
		server.route(FEED_API_HOST, "POST", "/feed/v1/CreateFeedImage", request -> api.upload(request, "image", false));
		server.route(FEED_API_HOST, "POST", "/feed/v1/MediaPreview", api::mediaPreview);
		server.route(FEED_API_HOST, "POST", "/feed/v1/CreateFeed", api::createFeed);
		server.route(FEED_API_HOST, "POST", "/feed/v1/TagGroupInfo", api::tagGroupInfo);
		server.route(FEED_WEB_HOST, "GET", "/community/write", api::writePage);
		server.route(FEED_WEB_HOST, "GET", "/community/([^/]+)", api::communityPage);
		server.route(FEED_WEB_HOST, "GET", "/feeds/", api::feedPage);
		server.route(FEED_WEB_HOST, "GET", "/preview/(\\d+)", api::previewPage);
	}

	private StubServer.Answer resource(StubServer.Request request) {
		if (StubServer.authorized(platform, request) == null) {
			return StubServer.tokenError();
		}
		Map<String, String> pages = data.resources.get(request.group(1));
		String url = pages == null ? null : pages.get(request.group(2));
		if (url == null) {
			return StubServer.Answer.json(StubServer.result(UNKNOWN_RESOURCE, "No community page for " + request.group(2) + "."));
		}
		Map<String, Object> answer = StubServer.result(0, "success");
		answer.put("value", url);
		return StubServer.Answer.json(answer);
	}

	/** The feed service's envelope: code, message, then context. */
	private static Map<String, Object> answer(int code, String message, Object context) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("code", code);
		answer.put("message", message);
		if (context != null) {
			answer.put("context", context);
		}
		return answer;
	}

	private static Map<String, Object> expired() {
		return answer(TOKEN_EXPIRED, "Access token expired.", null);
	}

	/** The platform access token from the body (mobile_access_token) or the authorizationm header. */
	private StubServer.Answer onlineAccessToken(StubServer.Request request) {
		JsonObject body = request.json();
		String mobile = body != null && body.has("mobile_access_token") ? body.get("mobile_access_token").getAsString()
				: request.header("authorizationm");
		Platform.Member member = platform.memberByAccessToken(mobile);
		if (member == null) {
			return StubServer.Answer.json(expired());
		}
		String token = "ot-" + UUID.randomUUID();
		onlineTokens.put(token, new Platform.Session(member.member_no,
				System.currentTimeMillis() + data.online_token_expires_in * 1000));
		Map<String, Object> context = new LinkedHashMap<String, Object>();
		context.put("access_token", token);
		context.put("refresh_token", "ort-" + UUID.randomUUID());
		context.put("expire_in", data.online_token_expires_in);
		return StubServer.Answer.json(answer(0, "success", context));
	}

	/** The member of a known, unexpired online token, or null. */
	public Platform.Member onlineMember(String token) {
		Platform.Session session = token == null ? null : onlineTokens.get(token);
		return session == null || session.expiresAt < System.currentTimeMillis() ? null : platform.member(session.memberNo);
	}

	/**
	 * A file to a temp card. CreateFeedMedia (community) answers returnCode/returnMessage, the
	 * feed's CreateFeedImage code/message.
	 */
	private StubServer.Answer upload(StubServer.Request request, String filePart, boolean community) throws IOException {
		Map<String, Part> parts = multipart(request);
		Part token = parts.get("access_token");
		Platform.Member member = onlineMember(token != null ? token.text() : request.header("Authorization"));
		int code = 0;
		String message = "success";
		String cardNo = parts.containsKey("temp_card_no") ? parts.get("temp_card_no").text() : "";
		TempCard card = cardNo.isEmpty() ? null : cards.get(cardNo);
		Part file = parts.get(filePart);
		if (member == null) {
			code = TOKEN_EXPIRED;
			message = "Access token expired.";
		} else if (file == null || file.fileName == null) {
			code = BAD_REQUEST;
			message = filePart + " is missing.";
		} else if (!cardNo.isEmpty() && (card == null || card.memberNo != member.member_no)) {
			code = NOT_FOUND;
			message = "No temp card " + cardNo + ".";
		} else {
			if (card == null) {
				cardNo = "tc-" + nextCardNo.incrementAndGet();
				card = new TempCard(member.member_no);
				cards.put(cardNo, card);
			}
			Part type = parts.get("media_type");
			Part meta = parts.get("meta_content");
			card.media.add(new Media(type != null ? type.text() : "IMAGE", file.fileName, file.data,
					meta != null ? URLDecoder.decode(meta.text(), "UTF-8") : null));
		}
		Map<String, Object> context = null;
		if (code == 0) {
			context = new LinkedHashMap<String, Object>();
			context.put("temp_card_no", cardNo);
			context.put("media_no", card.media.size());
		}
		if (!community) {
			return StubServer.Answer.json(answer(code, message, context));
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("returnCode", code);
		answer.put("returnMessage", message);
		if (context != null) {
			answer.put("context", context);
		}
		return StubServer.Answer.json(answer);
	}

	private StubServer.Answer mediaPreview(StubServer.Request request) {
		JsonObject body = request.json();
		if (platform.memberByAccessToken(request.header("authorizationm")) == null) {
			return StubServer.Answer.json(expired());
		}
		if (body == null || !body.has("meta_content")) {
			return StubServer.Answer.json(answer(BAD_REQUEST, "meta_content is missing.", null));
		}
		previews.add(body.get("meta_content").getAsString());
		Map<String, Object> context = new LinkedHashMap<String, Object>();
		context.put("url", "http://" + FEED_WEB_HOST + "/preview/" + previews.size());
		return StubServer.Answer.json(answer(0, "success", context));
	}

	private StubServer.Answer tagGroupInfo(StubServer.Request request) {
		JsonObject body = request.json();
		String key = body != null && body.has("tag_group_key") ? body.get("tag_group_key").getAsString() : null;
		List<String> tags = key == null ? null : data.tag_groups.get(key);
		if (tags == null) {
			return StubServer.Answer.json(answer(NOT_FOUND, "No tag group " + key + ".", null));
		}
		return StubServer.Answer.json(answer(0, "success", Collections.singletonMap("tag_list", tags)));
	}

	private StubServer.Answer createFeed(StubServer.Request request) {
		JsonObject body = request.json();
		Platform.Member member = body == null || !body.has("access_token") ? null : onlineMember(body.get("access_token").getAsString());
		if (member == null) {
			return StubServer.Answer.json(expired());
		}
		TempCard card = body.has("temp_card_no") ? cards.get(body.get("temp_card_no").getAsString()) : null;
		if (body.has("temp_card_no") && card == null) {
			return StubServer.Answer.json(answer(NOT_FOUND, "No temp card.", null));
		}
		posts.add(new Post(member.member_no, body.has("content") ? body.get("content").getAsString() : "", card));
		return StubServer.Answer.json(answer(0, "Your post is up.", null));
	}

	// ---------------------------------------------------------------------------------------------
	// Pages

	private StubServer.Answer communityPage(StubServer.Request request) {
		Platform.Member member = onlineMember(request.header("authorization"));
		Map<String, String> query = query(request);
		StringBuilder body = new StringBuilder();
		body.append("<h1>Community: ").append(escape(request.group(1))).append("</h1>");
		body.append("<p>").append(member != null ? "Signed in as " + escape(member.nickname) : "Not signed in").append("</p>");
		for (String key : new String[] {"board_key", "r_tag", "w_tag"}) {
			if (query.containsKey(key)) {
				body.append("<p>").append(key).append(": ").append(escape(query.get(key))).append("</p>");
			}
		}
		body.append(button("requestAccessToken", "Online token")).append(button("requestAccessTokenM", "Platform token"));
		return page("Community", body.append(button("closeCommunity", "Close")).toString());
	}

	private StubServer.Answer writePage(StubServer.Request request) {
		String cardNo = query(request).get("temp_card_no");
		TempCard card = card(cardNo);
		StringBuilder body = new StringBuilder("<h1>Write a post</h1>");
		if (card != null) {
			synchronized (card.media) {
				for (Media media : card.media) {
					body.append("<p>").append(escape(media.type)).append(" ").append(escape(media.fileName))
							.append(" (").append(media.data.length).append(" bytes)</p>");
				}
			}
		}
		body.append("<textarea></textarea>").append(button("requestAccessToken", "Online token"));
		return page("Write", body.append(button("closeCommunity", "Close")).toString());
	}

	private StubServer.Answer feedPage(StubServer.Request request) {
		StringBuilder body = new StringBuilder("<h1>Feed</h1>");
		synchronized (posts) {
			for (Post post : posts) {
				Platform.Member author = platform.member(post.memberNo);
				body.append("<p>").append(escape(author != null ? author.nickname : "?")).append(": ").append(escape(post.content))
						.append(post.card != null ? " [" + post.card.media.size() + " images]" : "").append("</p>");
			}
		}
		return page("Feed", body.append(button("closeCommunity", "Close")).toString());
	}

	private StubServer.Answer previewPage(StubServer.Request request) {
		int n = Integer.parseInt(request.group(1));
		if (n < 1 || n > previews.size()) {
			return StubServer.Answer.status(404, "Not Found");
		}
		JsonObject meta = StubServer.GSON.fromJson(previews.get(n - 1), JsonObject.class);
		String title = meta != null && meta.has("title") ? meta.get("title").getAsString() : "";
		String artist = meta != null && meta.has("artist") ? meta.get("artist").getAsString() : "";
		return page("Preview", "<h1>" + escape(title) + "</h1><p>" + escape(artist) + "</p>");
	}

	private static String button(String action, String label) {
		return "<p><button onclick=\"StoveJSBridge.invoke('" + action + "')\">" + label + "</button></p>";
	}

	/** A page with the page side of the SDK's bridge: invoke sends, callback shows the answer. */
	private static StubServer.Answer page(String title, String body) {
		return new StubServer.Answer(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
				+ title + "</title><script>var StoveJSBridge={n:0,invoke:function(a,args){"
				+ "window._StoveJSBridge.invoke(a,JSON.stringify(args||{}),'cb'+(++this.n));},"
				+ "callback:function(id,err,res){document.getElementById('out').textContent=err||res;}};</script></head><body>"
				+ body + "<pre id=\"out\"></pre></body></html>");
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> query(StubServer.Request request) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (request.query != null) {
			for (String pair : request.query.split("&")) {
				int eq = pair.indexOf('=');
				try {
					map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return map;
	}

	// ---------------------------------------------------------------------------------------------
	// multipart/form-data

	private static class Part {
		String fileName;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, Part> multipart(StubServer.Request request) {
		Map<String, Part> parts = new LinkedHashMap<String, Part>();
		String type = request.header("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = request.bytes;
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			String name = attribute(headers, "name");
			if (name != null) {
				Part part = new Part();
				part.fileName = attribute(headers, "filename");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(body, headersEnd + 4, Math.max(0, next - 2 - headersEnd - 4));
				part.data = out.toByteArray();
				parts.put(name, part);
			}
			start = next;
		}
		return parts;
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf("; " + name + "=\"");
		if (at < 0) {
			return null;
		}
		int from = at + name.length() + 4;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
