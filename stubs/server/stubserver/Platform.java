package stubserver;

/*
 * In-memory state of the platform stand-in (see StubServer): the games it knows and the online
 * setting files its config CDN holds. Seeded from the data directory: games.json (one entry per
 * market game) and sdkconfig/<package>/<version>/sdkconfig.json.
 */

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Platform {

	/** A game as the platform registers it; field names as in games.json. */
	public static class Game {
		String market_game_id;
		String game_id;
		/** GOOGLE_PLAY, NHN_N_STORE or SKT_T_STORE. */
		String market_type;
		String in_app_billing_key;
		String company_id;
		String company_name;
		String company_image;
		String sms_ad_policy_yn;
		String accept_overseas_transfer;
	}

	/** By market_game_id. */
	private final Map<String, Game> games = new ConcurrentHashMap<String, Game>();
	/** Online setting file text by "<package>/<version>". */
	private final Map<String, String> sdkConfigs = new ConcurrentHashMap<String, String>();

	/** System property stubserver.data, else stubs/server/data under the working directory. */
	public static File dataDir() {
		return new File(System.getProperty("stubserver.data", "stubs/server/data")).getAbsoluteFile();
	}

	static Platform load(File dir) throws IOException {
		if (!dir.isDirectory()) {
			throw new IOException("stub server data not found: " + dir + " (set -Dstubserver.data)");
		}
		Platform platform = new Platform();
		Game[] games = StubServer.GSON.fromJson(read(new File(dir, "games.json")), Game[].class);
		for (Game game : games) {
			platform.games.put(game.market_game_id, game);
		}
		File[] packages = new File(dir, "sdkconfig").listFiles();
		for (File pkg : packages != null ? packages : new File[0]) {
			File[] versions = pkg.listFiles();
			for (File version : versions != null ? versions : new File[0]) {
				File file = new File(version, "sdkconfig.json");
				if (file.isFile()) {
					platform.sdkConfigs.put(pkg.getName() + "/" + version.getName(), read(file));
				}
			}
		}
		return platform;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public Game game(String marketGameId) {
		return marketGameId == null ? null : games.get(marketGameId);
	}

	/** Puts the setting file for that package and app version; null text removes it. */
	public void putSdkConfig(String packageName, String version, String text) {
		if (text == null) {
			sdkConfigs.remove(packageName + "/" + version);
		} else {
			sdkConfigs.put(packageName + "/" + version, text);
		}
	}

	/** The setting file for that package and app version, or null when there is none. */
	public String sdkConfig(String packageName, String version) {
		return sdkConfigs.get(packageName + "/" + version);
	}
}
