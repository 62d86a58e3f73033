package example;

import com.fenvozo.stovesdk.UnityHost;
import com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * The example game: plays Unity's part under Robolectric. Reads API calls from the file named by
 * -Dexample.calls (one a line: the api id, then an optional JSON object; # starts a comment),
 * calls StoveSDKPluginActivity.invoke for each, and prints what reaches Unity and the screens
 * that open.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		UnityHost host = new UnityHost();
		System.out.println(StoveSDKPluginActivity.getVersions());
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(System.getProperty("example.calls", "example/calls.txt")), "UTF-8"));
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\s+", 2);
			System.out.println("> invoke " + line);
			host.call(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : null);
		}
		in.close();
		System.out.println("auto login: " + StoveSDKPluginActivity.getAutoLoginStatus()
				+ ", access token: " + StoveSDKPluginActivity.getAccessToken());
	}
}
