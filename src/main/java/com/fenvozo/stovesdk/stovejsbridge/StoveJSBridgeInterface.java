package com.fenvozo.stovesdk.stovejsbridge;

/**
 * What a screen that holds a {@link StoveJSBridge} answers. The bridge hands every call that the
 * page makes through window._StoveJSBridge to this interface.
 */
public interface StoveJSBridgeInterface {
	/**
	 * An asynchronous action from the page (invoke(action, body, callbackId)). The result, if any,
	 * goes back through {@link StoveJSBridge#callback(String, Object, Object)}.
	 */
	void invoke(String action, String args) throws Throwable;

	/**
	 * A synchronous action from the page (invokeSync(action, body)). The returned object is sent
	 * back to the page as JSON.
	 */
	Object invokeSync(String action, String args) throws Throwable;
}
