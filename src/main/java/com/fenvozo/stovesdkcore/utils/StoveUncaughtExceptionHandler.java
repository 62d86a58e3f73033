package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fenvozo.stovesdkcore.data.StoveShare;

/**
 * Installed as the default handler once initialize succeeds. It keeps the crash in StoveShare
 * (read back as AnalysisUnCaughtEntity JSON by the next initialize) and then hands the crash on
 * to the handler that was installed before it.
 */
public class StoveUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "StoveUncaughtExceptionHandler";

	private final Context context;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public StoveUncaughtExceptionHandler(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Map<String, String> crash = new LinkedHashMap<String, String>();
			crash.put("crash_time", String.valueOf(System.currentTimeMillis()));
			crash.put("thread_name", thread.getName());
			crash.put("exception", ex.getClass().getName());
			crash.put("message", ex.getMessage());
			crash.put("stack_trace", Log.getStackTraceString(ex));
			StoveShare.setUncaughtInfo(context, StoveGson.gson.toJson(crash));
		} catch (Throwable t) {
			StoveLogger.e(TAG, "Failed to keep the crash info", t);
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
