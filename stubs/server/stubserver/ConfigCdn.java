package stubserver;

/*
 * The online-setting CDN (static.sdk-config.example) of the platform stand-in: serves each app's
 * sdkconfig.json by package and version. A version without a file answers 404, after which
 * OnlineSetting asks for the 0.0.0 file.
 */

final class ConfigCdn {

	private ConfigCdn() {
	}

	static void register(StubServer server, final Platform platform) {
		server.route(StubServer.CONFIG_HOST, "GET", "/sdkconfig/([^/]+)/([^/]+)/sdkconfig\\.json", request -> {
			String file = platform.sdkConfig(request.group(1), request.group(2));
			return file != null ? StubServer.Answer.json(file) : StubServer.Answer.status(404, "Not Found");
		});
	}
}
