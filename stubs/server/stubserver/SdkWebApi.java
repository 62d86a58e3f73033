package stubserver;

/*
 * The SDK-web host (http://sdkweb.gameplatform.example) of the platform stand-in: the web pages
 * the launch UI opens (events, FAQ, game news, inquiry, coupon, free charge, invite, the exit
 * popup's promotion page, terms, popup notices), each a plain page that names what it is, and the
 * popup-notice API: GET /api/notice/popup/list/market_game_id/<id> (the game's notices) and
 * GET /api/notice/popup/manual/game_id/<id>/ui_location/<location> (the page of the notice placed
 * there, -1 when none is). Notices and terms come from data/launchui.json.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SdkWebApi {

	static final String SDKWEB_HOST = "sdkweb.gameplatform.example";
	static final String SDKWEB_URL = "http://" + SDKWEB_HOST;

	private SdkWebApi() {
	}

	/** data/launchui.json: pages, notices, terms, the exit promotion and the launch-UI members. */
	static JsonObject data() {
		File file = new File(Platform.dataDir(), "launchui.json");
		try {
			return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
	}

	static void register(StubServer server, final Platform platform) {
		final JsonObject data = data();
		final JsonObject pages = data.getAsJsonObject("pages");
		page(server, "/event/list/market_game_id/([^/]+)/screen/[^/]+", pages.get("event").getAsString());
		page(server, "/external/help/game_id/([^/]+)", pages.get("help").getAsString());
		page(server, "/notice/game_id/([^/]+)", pages.get("notice").getAsString());
		page(server, "/inquiry/game_id/([^/]+)", pages.get("inquiry").getAsString());
		page(server, "/coupon/input/game_id/([^/]+)", pages.get("coupon").getAsString());
		page(server, "/freecharge/view/game_id/([^/]+)/screen/[^/]+", pages.get("freecharge").getAsString());
		page(server, "/invite/(page)\\.html", pages.get("invite").getAsString());
		server.route(SDKWEB_HOST, "GET", "/exitpopup/view/market_game_id/([^/]+)/screen/[^/]+", request -> {
			JsonObject promotion = data.getAsJsonObject("exit_promotion");
			return html("Promotion " + promotion.get("pm_master_seq").getAsInt(), promotion.get("button_txt").getAsString());
		});
		server.route(SDKWEB_HOST, "GET", "/terms/game_id/([^/]+)/([A-Za-z]+)", request -> {
			JsonObject term = find(data.getAsJsonArray("terms"), "game_id", request.group(1), "kind", request.group(2));
			return term == null ? StubServer.Answer.status(404, "Not Found") : html(term.get("title").getAsString(), request.group(1));
		});
		server.route(SDKWEB_HOST, "GET", "/notice/popup/view/(\\d+)", request -> {
			JsonObject notice = notice(data, Integer.parseInt(request.group(1)));
			return notice == null ? StubServer.Answer.status(404, "Not Found") : html("Notice " + request.group(1), notice.get("title").getAsString());
		});
		server.route(SDKWEB_HOST, "GET", "/api/notice/popup/list/market_game_id/([^/]+)", request -> {
			if (StubServer.authorized(platform, request) == null) {
				return StubServer.tokenError();
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (JsonElement e : data.getAsJsonArray("popup_notices")) {
				JsonObject n = e.getAsJsonObject();
				if (n.get("market_game_id").getAsString().equals(request.group(1))) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("notice_seq", n.get("notice_seq").getAsInt());
					item.put("notice_ord", n.get("notice_ord").getAsInt());
					item.put("notice_url", SDKWEB_URL + "/notice/popup/view/" + n.get("notice_seq").getAsInt());
					list.add(item);
				}
			}
			Map<String, Object> answer = StubServer.result(0, "Success");
			answer.put("notice_list", list);
			return StubServer.Answer.json(answer);
		});
		server.route(SDKWEB_HOST, "GET", "/api/notice/popup/manual/game_id/([^/]+)/ui_location/([^/]+)", request -> {
			if (StubServer.authorized(platform, request) == null) {
				return StubServer.tokenError();
			}
			JsonObject n = find(data.getAsJsonArray("manual_notices"), "game_id", request.group(1), "ui_location", request.group(2));
			if (n == null) {
				return StubServer.Answer.json(StubServer.result(-1, "No notice at this location."));
			}
			Map<String, Object> answer = StubServer.result(0, "Success");
			answer.put("return_url", SDKWEB_URL + "/notice/popup/view/" + n.get("notice_seq").getAsInt());
			return StubServer.Answer.json(answer);
		});
	}

	/** A plain page named after the job, for the game the path names. */
	private static void page(StubServer server, String path, final String title) {
		server.route(SDKWEB_HOST, "GET", path, request -> html(title, request.group(1)));
	}

	static JsonObject notice(JsonObject data, int seq) {
		for (String list : new String[] {"popup_notices", "manual_notices"}) {
			for (JsonElement e : data.getAsJsonArray(list)) {
				if (e.getAsJsonObject().get("notice_seq").getAsInt() == seq) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	static JsonObject find(JsonArray array, String key1, String value1, String key2, String value2) {
		for (JsonElement e : array) {
			JsonObject o = e.getAsJsonObject();
			if (o.get(key1).getAsString().equals(value1) && o.get(key2).getAsString().equals(value2)) {
				return o;
			}
		}
		return null;
	}

	static StubServer.Answer html(String title, String text) {
		return new StubServer.Answer(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><title>" + title
				+ "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
	}
}
