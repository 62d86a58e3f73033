package com.fenvozo.stovesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.S;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Platform;
import stubserver.StubServer;

/**
 * Plays the Unity host under Robolectric: starts the platform stand-in server and the plugin
 * activity, sends API calls through StoveSDKPluginActivity.invoke, starts every activity the SDK
 * asks Android to start, and runs the main looper until the work settles.
 */
public class UnityHost {

	public final ActivityController<StoveSDKPluginActivity> plugin;
	/** Every activity the SDK started, in order. */
	public final List<Activity> screens = new ArrayList<Activity>();

	public UnityHost() throws Exception {
		StubServer.start();
		UnityPlayer.sentMessages.clear();
		plugin = Robolectric.buildActivity(StoveSDKPluginActivity.class).setup();
		settle();
	}

	/** Calls the API as Unity does and returns the messages Unity got while the work settled. */
	public List<String> call(int apiId, String json) throws InterruptedException {
		int before = UnityPlayer.sentMessages.size();
		StoveSDKPluginActivity.invoke(apiId, json);
		settle();
		return sentSince(before);
	}

	/**
	 * Initializes and signs the seeded member in as a returning player whose character was set
	 * before (saved session, auto login on: api 1 answers with no screen), then sets the
	 * character (api 7). Returns api 1's answer.
	 */
	public JSONObject signIn(String memberId, long characterNo) throws Exception {
		JSONObject login = new JSONObject(autoLogin(memberId).get(0));
		call(7, "{\"character_no\":" + characterNo + "}");
		return login;
	}

	/** Runs the main looper and starts requested activities until nothing new happens for a while. */
	public void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		long quietSince = System.currentTimeMillis();
		int seen = -1;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Activity a = Robolectric.buildActivity(classOf(next), next).setup().get();
				screens.add(a);
				System.out.println("Screen opened: " + a.getClass().getName());
			}
			int now = UnityPlayer.sentMessages.size() + screens.size();
			if (now != seen || next != null) {
				seen = now;
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Ends the plugin activity as Unity would. Its destroy ends the process when the SDK was never
	 * initialized (StoveCore.destroy), so then it is only paused and stopped.
	 */
	public void close() throws InterruptedException {
		plugin.pause().stop();
		if (Stove.isInitialize()) {
			plugin.destroy();
		}
		settle();
	}

	/** The fragment on top of the last screen, or null. */
	public Fragment topFragment() {
		if (screens.isEmpty() || !(screens.get(screens.size() - 1) instanceof FragmentActivity)) {
			return null;
		}
		List<Fragment> list = ((FragmentActivity) screens.get(screens.size() - 1)).getSupportFragmentManager().getFragments();
		for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
			if (list.get(i) != null) {
				return list.get(i);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName(), true,
					RuntimeEnvironment.getApplication().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Destroys the screens that finished (Robolectric leaves them alive), then settles. */
	public List<String> destroyFinished() throws InterruptedException {
		int before = UnityPlayer.sentMessages.size();
		for (Activity a : new ArrayList<Activity>(screens)) {
			if (a.isFinishing() && !a.isDestroyed()) {
				androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
			}
		}
		settle();
		return sentSince(before);
	}

	/** The services the SDK runs (HeartbeatService), by class name. */
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	/** Stops and starts the services the SDK asked Android to stop and start, then settles. */
	@SuppressWarnings("unchecked")
	public void runServices() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent stop; (stop = app.getNextStoppedService()) != null; ) {
			ServiceController<? extends Service> running = services.remove(stop.getComponent().getClassName());
			if (running != null) {
				running.destroy();
			}
		}
		for (Intent start; (start = app.getNextStartedService()) != null; ) {
			ServiceController<? extends Service> running = services.get(start.getComponent().getClassName());
			if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
				running = Robolectric.buildService((Class<? extends Service>) Class.forName(start.getComponent().getClassName()), start).create();
				services.put(start.getComponent().getClassName(), running);
			}
			running.withIntent(start).startCommand(0, 1);
		}
		settle();
	}

	/**
	 * Clicks the view of that id name on the last screen a second after the last tap, as the
	 * player taps it (StoveSingleClickListener drops quicker taps); returns the messages Unity got.
	 */
	public List<String> click(String idName) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int before = UnityPlayer.sentMessages.size();
		Activity screen = screens.get(screens.size() - 1);
		screen.findViewById(S.getIdsId(screen, idName)).performClick();
		settle();
		return sentSince(before);
	}

	/** The messages Unity got after the first `before` ones. */
	/** Volley's live network threads: each request queue started keeps its own until stopped. */
	static int volleyThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t instanceof com.android.volley.NetworkDispatcher && t.isAlive() ? 1 : 0;
		}
		return n;
	}

	static List<String> sentSince(int before) {
		List<String> got = new ArrayList<String>();
		for (UnityPlayer.SentMessage m : new ArrayList<UnityPlayer.SentMessage>(UnityPlayer.sentMessages).subList(before, UnityPlayer.sentMessages.size())) {
			got.add(m.message);
		}
		return got;
	}

	/** Initializes, then auto-logs the member in as signIn does (api 1); returns what Unity got from api 1. */
	public List<String> autoLogin(String memberId) throws Exception {
		call(0, "{}");
		// A cold first initialize may take longer than one settle.
		for (int i = 0; i < 10 && !Stove.isInitialize(); i++) {
			settle();
		}
		Platform platform = StubServer.platform();
		StoveShare.setLoginRefreshToken(plugin.get(), platform.issueRefreshToken(platform.memberById(memberId)));
		StoveShare.setSmsAutoLoginFlag(plugin.get(), true);
		return call(1, null);
	}
}
