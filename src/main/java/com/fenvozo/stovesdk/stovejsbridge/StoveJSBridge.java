/*
 * Exposes a JavaScript object on a WebView and relays calls from page script to a
 * StoveJSBridgeInterface. Synchronous calls return the handler's result as JSON. Asynchronous
 * calls put the page's callback ID into a FIFO queue for each action and run the handler at once;
 * the handler answers later through callback, which takes the oldest ID for that action and posts
 * a StoveJSBridge.callback script to the WebView. addBridgeTo must be called before any callback,
 * and calls made while no handler is set do nothing.
 */
package com.fenvozo.stovesdk.stovejsbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** 스토브 WebView JavaScript Bridge */
public class StoveJSBridge {
	/**
	 * Name under which the page script sees this object.
	 */
	public static final String BRIDGE_KEYWORD = "_StoveJSBridge";
	
	public static final String ACTION_EXPIRE_STOVE_TOKEN = "expireStoveToken";
	public static final String ACTION_EXPIRE_STOVE_TOKEN_NON_RELOAD = "expireStoveTokenNonReload";
	public static final String ACTION_EXPIRE_TOKEN = "expireToken";
	public static final String ACTION_EXPIRE_TOKEN_NON_RELOAD = "expireTokenNonReload";
	public static final String ACTION_FOCUS_RESEARCH = "focusResearch";
	public static final String ACTION_ENABLED_TOGGLE = "enabledToggle";
	public static final String ACTION_DISMISS_KEYBOARD = "dismissKeyboard";
	public static final String ACTION_CLOSE_COMMUNITY = "closeCommunity";
	
	public static final String ACTION_OPEN_COMMUNITY = "openCommunity";
	public static final String ACTION_OPEN_MEMBER_PAGE = "openMemberPage";
	public static final String ACTION_OPEN_SHARE_SHEET = "openShareSheet";
	public static final String ACTION_OPEN_FEED_BY_TAGS = "openFeedsByTags";
	
	public static final String ACTION_OPEN_FEED = "openFeed";
	public static final String ACTION_OPEN_IMAGE_VIEWER = "openImageViewer";

	public static final String ACTION_EDIT_CARD = "editCard";
	public static final String ACTION_CREATE_CARD = "createCard";
	
	// JS에서 access token 취득 요청 액션
	public static final String ACTION_REQUEST_ACCESS_TOKEN = "requestAccessToken";
	public static final String ACTION_REQUEST_ACCESS_TOKEN_M = "requestAccessTokenM";

	public static final String KEY_ERROR = "error";
	public static final String KEY_MESSAGE = "message";
	
	protected static final String TAG = StoveJSBridge.class.getSimpleName();
	
	private StoveJSBridgeInterface bridgeInterface;
	private final Gson gson = new Gson();
	private WebView webView;
	/**
	 * Pending callback IDs for each action; replies are paired with calls only by order, so two
	 * calls to the same action are answered in the order they arrived.
	 */
	private Map<String, Queue<String>> mapOfCallbackQueue = new HashMap<String, Queue<String>>();

	@JavascriptInterface
	public String invokeSync(String action, String body) throws Throwable {
		Object result = null;
		String resultJson = null;
		if (bridgeInterface != null) {
			result = bridgeInterface.invokeSync(action, body);
			// Without a handler the page gets null; with one, Gson serializes the result, and a
			// null result becomes the string "null".
			resultJson = gson.toJson(result);
		}
		return resultJson;
	}
	
	@JavascriptInterface
	public void invoke(String action, String body, String callbackId) {
		Queue<String> callbackQueue = getCallbackQueue(action);
		// The ID is queued before the handler runs, so a handler that replies synchronously
		// through callback still finds it.
		callbackQueue.add(callbackId);
		invoke(action, body);
	}

	// 호출한 스레드에서 바로 실행함.
	private void invoke(final String action, final String body) {
		// The Runnable is run directly rather than posted, so the handler runs on the thread that
		// called the bridge; any throwable is only logged.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					if (bridgeInterface != null) {
						bridgeInterface.invoke(action, body);
					}
				} catch (Throwable e) {
					StoveLogger.e(TAG, "", e);
				}
			}
		};
		
		runnable.run();
	}
	
	public void callback(String action, Object errorObj, Object resultObj) {
		Queue<String> callbackQueue = getCallbackQueue(action);
		// A reply with no pending ID for its action is dropped, and nothing is sent to the page.
		if (callbackQueue != null && !callbackQueue.isEmpty()) {
			String callbackId = callbackQueue.poll();
			executeCallback(callbackId, errorObj, resultObj);
		}
	}

	private void executeCallback(String callbackId, Object errorObj, Object resultObj) {
		// Each argument is Gson-encoded, so the ID becomes a quoted string and a null error or
		// result becomes the literal null; for example ID "7", error null and result "ok" give
		// StoveJSBridge.callback("7", null, "ok").
		final String javascript = String.format("javascript:StoveJSBridge.callback(%s, %s, %s)", gson.toJson(callbackId), gson.toJson(errorObj), gson.toJson(resultObj));

		// Posting moves loadUrl onto the WebView's thread, whichever thread called callback.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(javascript);
			}
		});
		
	}
	
	private Queue<String> getCallbackQueue(String action) {
		Queue<String> callbackQueue = mapOfCallbackQueue.get(action);
		// The queue is created the first time an action is seen, so this method never returns
		// null.
		if (callbackQueue == null) {
			callbackQueue = new ConcurrentLinkedQueue<String>();
			mapOfCallbackQueue.put(action, callbackQueue);
		} 
		return callbackQueue;
	}
	
	public void addBridgeTo(final WebView webView) {
		webView.addJavascriptInterface(this, BRIDGE_KEYWORD);
		this.webView = webView;
	}

	public void setBridgeInterface(StoveJSBridgeInterface bridgeInterface) {
		this.bridgeInterface = bridgeInterface;
	}

	/**
	 * Produces a JSON object with an error key and a message key, for example the code "E1" and
	 * the message "bad" become an object holding "error":"E1" and "message":"bad".
	 */
	public static String buildError(String code, String message) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(StoveJSBridge.KEY_ERROR, code);
		map.put(StoveJSBridge.KEY_MESSAGE,  message);
		
		Gson gson = new Gson();
		return gson.toJson(map);
	}
}
