package com.fenvozo.stovesdk.plugin;

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.unity3d.player.UnityPlayer;

/**
 * Hands every answer of the SDK to Unity: the JSON goes to the game object of this name, to its
 * method onReceive.
 */
public class StoveSDKPluginObservers {

	public static final String UNITY_OBJECT = "StoveSDKPluginObservers";

	public static final String UNITY_METHOD = "onReceive";

	public static void initialize() {
		StoveNotifier.addStoveObserver(new StoveNotifier.StoveObserver() {
			@Override
			public void onReceive(String jsonStr) {
				UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, jsonStr);
			}
		});
	}
}
