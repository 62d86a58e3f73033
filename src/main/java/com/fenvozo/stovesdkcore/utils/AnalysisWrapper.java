package com.fenvozo.stovesdkcore.utils;

import android.content.Context;

/**
 * Funnel steps the screens report (which screen, which step, how it ended). There is no analytics
 * service here: each step is recorded in the SDK log.
 */
public class AnalysisWrapper {

	private static final String TAG = "AnalysisWrapper";

	private static final AnalysisWrapper instance = new AnalysisWrapper();

	/** The funnels; a step code is the funnel, the screen (middle) code and the step code. */
	public enum FunnalCode {
		Login, Main;

		public String code(String middleCode, String stepCode) {
			return name() + "_" + middleCode + "_" + stepCode;
		}
	}

	/** How a step ended. */
	public enum ResultCode {
		Success, NetworkError, ServerError, AccessTokenInvalid
	}

	public static AnalysisWrapper getInstance() {
		return instance;
	}

	public void send(Context context, String funnalCode, ResultCode resultCode) {
		StoveLogger.i(TAG, "funnel " + funnalCode + " : " + resultCode);
	}
}
