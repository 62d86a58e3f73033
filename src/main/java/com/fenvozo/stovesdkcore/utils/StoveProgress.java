package com.fenvozo.stovesdkcore.utils;

import android.app.Activity;
import android.content.Context;

/**
 * The one progress dialog the SDK shows while a request runs (StoveProgressDialog). A new
 * createProgressBar replaces the one showing.
 */
public class StoveProgress {

	private static StoveProgressDialog progressDialog;

	public static void createProgressBar(Context context, boolean cancelable) {
		destroyProgressBar();
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		progressDialog = new StoveProgressDialog(context);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		try {
			progressDialog.show();
		} catch (RuntimeException e) {
			// e.g. the window of a context that is not an activity
			StoveLogger.e("StoveProgress", "createProgressBar", e);
			progressDialog = null;
		}
	}

	public static void destroyProgressBar() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (RuntimeException e) {
				// the activity's window is already gone
				StoveLogger.e("StoveProgress", "destroyProgressBar", e);
			}
			progressDialog = null;
		}
	}
}
