package stubserver;

/*
 * The MyRing part of the platform stand-in's member API (apis.gameplatform.example/member/v2/...),
 * answered from the members' state (Platform.Member: nickname, status message, profile pictures,
 * certified phone, Facebook id) and the game catalogue in data/myring.json:
 * GET user_detail/member_no/{no}: a member's profile, and for the signed-in member the SMS state.
 * PUT profile_image/main {"slot": 2..4}: that picture becomes the main one (swapped with the first).
 * PUT user_info {"type": 0 nickname | 1 status message | 2 password, "value"}.
 * POST profile_image/upload/member_no/{no} (multipart, part "file"): a new main picture.
 * POST send_cert_msg/member_no/{no}/phone_no/{phone}/language/{lang}: "sends" a code by SMS (kept
 * and printed); GET check_cert_no/cert_no/{code}/phone_no/{phone}: a matching code certifies it.
 * PUT fb_account_id/{id}: links the Facebook id. GET gamelist/{ids joined by ","}: those games.
 * GET picture/{name}.png: every profile picture and game icon, as a plain one-colour PNG.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.google.gson.JsonObject;

public final class MyRingApi {

	static final int NOT_MEMBER = 10102;
	static final int WRONG_CERT_NO = 10201;
	static final int INVALID_VALUE = 10202;
	static final int NO_IMAGE = 10203;

	private static final String M = "/member/v2/";

	/** The codes "sent" by SMS, by phone number; tests read them here as the player reads the SMS. */
	private static final Map<String, String> sentCodes = new ConcurrentHashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	private static final AtomicInteger uploads = new AtomicInteger();

	/** data/myring.json: the games a member's game list names. */
	private static class Catalogue {
		List<Map<String, Object>> games;
	}

	private MyRingApi() {
	}

	/** The last code sent by SMS to that phone number, or null. */
	public static String sentCode(String phoneNo) {
		return sentCodes.get(phoneNo);
	}

	static void register(StubServer server, final Platform platform) {
		final Catalogue catalogue;
		try {
			catalogue = StubServer.GSON.fromJson(new String(Files.readAllBytes(
					new File(Platform.dataDir(), "myring.json").toPath()), StandardCharsets.UTF_8), Catalogue.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String host = StubServer.API_HOST;
		server.route(host, "GET", M + "user_detail/member_no/(\\d+)", request -> {
			Platform.Member me = StubServer.authorized(platform, request);
			if (me == null) {
				return StubServer.tokenError();
			}
			Platform.Member member = platform.member(Long.parseLong(request.group(1)));
			if (member == null) {
				return StubServer.Answer.json(StubServer.result(NOT_MEMBER, "Not a member."));
			}
			Map<String, Object> detail = pictures(request, member, new LinkedHashMap<String, Object>());
			detail.put("nickname", member.nickname);
			detail.put("status_message", member.status_message);
			Map<String, Object> answer = StubServer.result(0, "Success");
			answer.put("user_detail", detail);
			if (member == me) {
				answer.put("is_certified_sms", me.certified_phone_number != null);
				answer.put("certified_phone_number", me.certified_phone_number);
			}
			return StubServer.Answer.json(answer);
		});
		server.route(host, "PUT", M + "profile_image/main", request -> {
			Platform.Member me = StubServer.authorized(platform, request);
			JsonObject body = request.json();
			if (me == null) {
				return StubServer.tokenError();
			}
			String slot = body == null ? null : AuthApi.string(body, "slot");
			synchronized (me) {
				int i = slot != null && slot.matches("[234]") ? Integer.parseInt(slot) - 1 : -1;
				if (i < 0 || i >= me.profile_images.size()) {
					return StubServer.Answer.json(StubServer.result(INVALID_VALUE, "No picture in that slot."));
				}
				me.profile_images.set(i, me.profile_images.set(0, me.profile_images.get(i)));
				return StubServer.Answer.json(pictures(request, me, StubServer.result(0, "Success")));
			}
		});
		server.route(host, "PUT", M + "user_info", request -> {
			Platform.Member me = StubServer.authorized(platform, request);
			JsonObject body = request.json();
			if (me == null) {
				return StubServer.tokenError();
			}
			String type = body == null ? null : AuthApi.string(body, "type");
			String value = body == null ? null : AuthApi.string(body, "value");
			if ("0".equals(type) && value != null && !value.isEmpty()) {
				me.nickname = value;
			} else if ("1".equals(type) && value != null) {
				me.status_message = value;
			} else if ("2".equals(type) && value != null && !value.isEmpty()) {
				me.password = value;
			} else {
				return StubServer.Answer.json(StubServer.result(INVALID_VALUE, "Invalid user info."));
			}
			return StubServer.Answer.json(StubServer.result(0, "Success"));
		});
		server.route(host, "POST", M + "profile_image/upload/member_no/(\\d+)", request -> {
			Platform.Member me = StubServer.authorized(platform, request);
			if (me == null) {
				return StubServer.tokenError();
			}
			if (me.member_no != Long.parseLong(request.group(1))) {
				return StubServer.Answer.json(StubServer.result(NOT_MEMBER, "Not your profile."));
			}
			String type = request.header("Content-Type");
			String boundary = type == null || !type.contains("boundary=") ? null : type.substring(type.indexOf("boundary=") + 9);
			if (boundary == null || !hasFilePart(request.body, boundary)) {
				return StubServer.Answer.json(StubServer.result(NO_IMAGE, "No image."));
			}
			synchronized (me) {
				me.profile_images.add(0, me.member_no + "-up" + uploads.incrementAndGet());
				while (me.profile_images.size() > 4) {
					me.profile_images.remove(4);
				}
				return StubServer.Answer.json(pictures(request, me, StubServer.result(0, "Success")));
			}
		});
		server.route(host, "POST", M + "send_cert_msg/member_no/(\\d+)/phone_no/([0-9+]+)/language/[^/]*", request -> {
			Platform.Member me = StubServer.authorized(platform, request);
			if (me == null) {
				return StubServer.tokenError();
			}
			if (me.member_no != Long.parseLong(request.group(1))) {
				return StubServer.Answer.json(StubServer.result(NOT_MEMBER, "Not your account."));
			}
			String code = String.format("%06d", random.nextInt(1000000));
			sentCodes.put(request.group(2), code);
			System.out.println("[stub-server] SMS to " + request.group(2) + ": your code is " + code);
			return StubServer.Answer.json(StubServer.result(0, "Success"));
		});
		server.route(host, "GET", M + "check_cert_no/cert_no/([^/]+)/phone_no/([0-9+]+)", request -> {
			Platform.Member me = StubServer.authorized(platform, request);
			if (me == null) {
				return StubServer.tokenError();
			}
			if (!request.group(1).equals(sentCodes.get(request.group(2)))) {
				return StubServer.Answer.json(StubServer.result(WRONG_CERT_NO, "The verification code is wrong."));
			}
			sentCodes.remove(request.group(2));
			me.certified_phone_number = request.group(2);
			return StubServer.Answer.json(StubServer.result(0, "Success"));
		});
		server.route(host, "PUT", M + "fb_account_id/([^/]+)", request -> {
			Platform.Member me = StubServer.authorized(platform, request);
			if (me == null) {
				return StubServer.tokenError();
			}
			me.facebook_id = request.group(1);
			return StubServer.Answer.json(StubServer.result(0, "Success"));
		});
		server.route(host, "GET", M + "gamelist/([^/]*)", request -> {
			if (StubServer.authorized(platform, request) == null) {
				return StubServer.tokenError();
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String id : request.group(1).split(",")) {
				for (Map<String, Object> game : catalogue.games) {
					if (id.equals(game.get("game_id"))) {
						Map<String, Object> entry = new LinkedHashMap<String, Object>(game);
						entry.put("icon_url", base(request) + "picture/game-" + id + ".png");
						list.add(entry);
					}
				}
			}
			Map<String, Object> answer = StubServer.result(0, "Success");
			answer.put("game_list", list);
			return StubServer.Answer.json(answer);
		});
		server.route(host, "GET", M + "picture/([\\w-]+)\\.png", request -> StubServer.Answer.bytes("image/png",
				picture(request.group(1).endsWith("_s") ? 32 : 64, request.group(1).replaceFirst("_[bs]$", "").hashCode())));
	}

	private static String base(StubServer.Request request) {
		return "https://" + request.header("Host") + M;
	}

	/** Puts the profile_img_url_{first..fourth}_{b,s} of the member's pictures (null where there is none) in answer. */
	private static Map<String, Object> pictures(StubServer.Request request, Platform.Member member, Map<String, Object> answer) {
		String[] slots = { "first", "second", "third", "fourth" };
		for (int i = 0; i < slots.length; i++) {
			String name = i < member.profile_images.size() ? member.profile_images.get(i) : null;
			answer.put("profile_img_url_" + slots[i] + "_b", name == null ? null : base(request) + "picture/" + name + "_b.png");
			answer.put("profile_img_url_" + slots[i] + "_s", name == null ? null : base(request) + "picture/" + name + "_s.png");
		}
		return answer;
	}

	/** True when the multipart body has a non-empty part named "file". */
	private static boolean hasFilePart(String body, String boundary) {
		for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head > 0 && part.substring(0, head).contains("name=\"file\"") && part.length() - head - 4 > 2) {
				return true;
			}
		}
		return false;
	}

	/** A size x size PNG of one colour (taken from seed). */
	private static byte[] picture(int size, int seed) throws IOException {
		byte[] rgb = { (byte) (64 + (seed & 0x7f)), (byte) (64 + ((seed >> 8) & 0x7f)), (byte) (64 + ((seed >> 16) & 0x7f)) };
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				System.arraycopy(rgb, 0, raw, y * (1 + size * 3) + 1 + x * 3, 3);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		png.write(new byte[] { (byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length });
		png.write(t);
		png.write(data);
		long c = crc.getValue();
		png.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}
}
