/*
 * Maps each broadcast action to a StoveUI screen number and opens StoveActivity with that number
 * plus the request-ID and message extras, in a new task that clears activities above an existing
 * instance. Actions are matched case-insensitively in one if-else chain, so only the first match
 * runs and unlisted actions open nothing. The purchase action picks a screen by market type, the
 * terms-join action turns its JSON message into extras, and the launch-UI action copies notice
 * data according to its isManual extra. For every intent, even a null one, the base receiver's
 * onReceive runs last.
 */
package com.fenvozo.stovesdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvozo.stovesdk.StoveUI;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.StoveCoreReceiver;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONObject;

/**
 * 수신한 액션에 따라 StoveActivity를 실행하는 브로드캐스트 리시버.
 */
public class StoveReceiver extends StoveCoreReceiver {
	
	public final static String TAG = "StoveSdkReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		StoveLogger.e(TAG, "onReceive()");
		if (intent != null) {
			StoveLogger.e(TAG, "Action Name : " + intent.getAction()); 
			// Either extra may be null; the four-argument helper adds each one only when it is
			// non-null.
			String requestID = intent.getStringExtra("palmple_requestid");
			String message = intent.getStringExtra("palmple_message");
			
			// Configuration changes open no screen and go straight on to the base receiver.
			if (intent.getAction().equalsIgnoreCase("android.intent.action.CONFIGURATION_CHANGED")) {

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.SLEEP")) {
				startActivity(context, requestID, StoveUI.SUI_SLEEP, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.UNREGISTER_CANCEL")) {
				startActivity(context, requestID, StoveUI.SUI_UNREGISTER_CANCEL, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.TERMS_JOIN")) {
				try {
					// The message must hold a JSON object whose keys become extras, and no request
					// ID is added; a null or malformed message is caught and logged, and no screen
					// opens.
					Bundle bundle = JSONUtil.getJsonToBundle(new JSONObject(message));
					startActivity(context, StoveUI.SUI_TERMS_JOIN, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.PERMISSION")) {
				startActivity(context, requestID, StoveUI.SUI_PERMISSION, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.TERMS")) {
				startActivity(context, requestID, StoveUI.SUI_TERMS, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.TERMS_GUEST")) {
				startActivity(context, requestID, StoveUI.SUI_TERMS_GUEST, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.START")) {
				startActivity(context, requestID, StoveUI.SUI_START, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.BAN")) {
				startActivity(context, requestID, StoveUI.SUI_BAN, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.NOTICE")) {
				startActivity(context, requestID, StoveUI.SUI_NOTICE, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.UPDATE")) {
				startActivity(context, requestID, StoveUI.SUI_UPDATE, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.PURCHASE")) {
				// Any market type not listed falls back to SUI_PURCHASE_GOOGLE, the same screen as
				// GOOGLE_PLAY.
				if (Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")) {
					startActivity(context, requestID, StoveUI.SUI_PURCHASE_GOOGLE, message);
				} else if (Stove.getMarketType().equalsIgnoreCase("NHN_N_STORE")) {
					startActivity(context, requestID, StoveUI.SUI_PURCHASE_NSTORE, message);
				} else if (Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
					startActivity(context, requestID, StoveUI.SUI_PURCHASE_TSTORE, message);
				} else {
					startActivity(context, requestID, StoveUI.SUI_PURCHASE_GOOGLE, message);
				}

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.SETTING")) {
				startActivity(context, requestID, StoveUI.SUI_SETTING, message);
				
			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.CHANGE_PASSWD")) {
				startActivity(context, requestID, StoveUI.SUI_CHANGE_PWD, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.LAUNCHUI")) {
				String isManual = intent.getStringExtra("isManual");
				// Without isManual the screen opens like the others; with it, the intent is built
				// here so notice data can be copied, and the message extra is not forwarded on
				// this path.
				if (isManual == null) {
					startActivity(context, requestID, StoveUI.SUI_LAUNCHUI, message);
				} else {
					Intent sendintent = new Intent(context, StoveActivity.class);
					sendintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					sendintent.putExtra(StoveUI.SUI_NUMBER, StoveUI.SUI_LAUNCHUI);
					sendintent.putExtra("palmple_requestid", requestID);
					// Any value other than "true" (case-insensitive) counts as false and forwards
					// the notice list instead of the notice URL.
					if (isManual.equalsIgnoreCase("true")) {
						sendintent.putExtra("isManual", "true");
						sendintent.putExtra("noticeUrl", intent.getStringExtra("noticeUrl"));
					} else {
						sendintent.putExtra("isManual", "false");
						sendintent.putParcelableArrayListExtra("notice_list", intent.getParcelableArrayListExtra("notice_list"));
					}

					context.startActivity(sendintent);
				}
			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.SMS_AGREE")) {
				startActivity(context, requestID, StoveUI.SUI_SMS_AGREE, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.SMS_AGREE_GUEST")) {
				startActivity(context, requestID, StoveUI.SUI_SMS_AGREE_GUEST, message);

			}
		}
		
		// Runs for every intent, after any screen has already been started.
		super.onReceive(context, intent); // 삭제 금지
	}

	/**
	 * Writes the screen number into the caller's bundle, so that bundle is changed in place;
	 * FLAG_ACTIVITY_NEW_TASK is required because a receiver context is not an activity.
	 */
	private void startActivity(Context context, int suiNo, Bundle b) {
		b.putInt(StoveUI.SUI_NUMBER, suiNo);
		Intent intent = new Intent(context, StoveActivity.class);
		intent.putExtras(b);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * A null request ID or message is left out, so StoveActivity sees it as an absent extra rather
	 * than as a null value.
	 */
	private void startActivity(Context context, String requestID, int uiNum, String msg) {
		Intent intent = new Intent(context, StoveActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra(StoveUI.SUI_NUMBER, uiNum);
		if(requestID!=null)
			intent.putExtra("palmple_requestid", requestID);
		if(msg!=null)
			intent.putExtra("palmple_message", msg);
		context.startActivity(intent);
	}
	
	/**
	 * Same as the four-argument form, but it always adds the tab extra, including when the tab is
	 * 0.
	 */
	private void startActivity(Context context, String requestID, int uiNum, String msg, int tab) {
		Intent intent = new Intent(context, StoveActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra(StoveUI.SUI_NUMBER, uiNum);
		if(requestID!=null)
			intent.putExtra("palmple_requestid", requestID);
		if(msg!=null)
			intent.putExtra("palmple_message", msg);
		intent.putExtra("palmple_tab", tab);
		context.startActivity(intent);
	}
}
