package com.fenvozo.stovesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvozo.stovesdk.receiver.StoveReceiver;
import com.fenvozo.stovesdkcore.core.StoveCore;

import org.json.JSONObject;

/**
 * The game's entry to the SDK: one StoveCore built with the program's StoveReceiver, so the
 * screens that the core asks for open in StoveActivity.
 */
public class StoveSdk {

	private static StoveSdk instance;

	private final StoveCore stoveCore = new StoveCore(new StoveReceiver());

	private StoveSdk() {
	}

	public static synchronized StoveSdk getInstance() {
		if (instance == null) {
			instance = new StoveSdk();
		}
		return instance;
	}

	public void onCreate(Activity activity) {
		stoveCore.onCreate(activity);
	}

	/** @return the request id the answer will carry */
	public String invoke(Context context, int apiId) {
		return stoveCore.invoke(context, apiId);
	}

	/** @return the request id the answer will carry */
	public String invoke(Context context, int apiId, JSONObject params) {
		return stoveCore.invoke(context, apiId, params);
	}

	public void invoke(Context context, int apiId, JSONObject params, String requestId) {
		stoveCore.invoke(context, apiId, params, requestId);
	}

	public boolean checkPermission(Activity activity, int requestCode) {
		return stoveCore.checkPermission(activity, requestCode);
	}

	public void showNeedPermissionDialog(Activity activity, DialogInterface.OnClickListener listener) {
		stoveCore.showNeedPermissionDialog(activity, listener);
	}

	public void showNeedPermissionDialog(Context context) {
		stoveCore.showNeedPermissionDialog(context);
	}

	public boolean getAutoLoginStatus(Context context) {
		return stoveCore.getAutoLoginStatus(context);
	}
}
