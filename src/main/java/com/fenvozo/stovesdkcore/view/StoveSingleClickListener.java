package com.fenvozo.stovesdkcore.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes on a click only when the previous one it passed on is at least
 * MIN_CLICK_INTERVAL ms old, so a quick double tap does not run an action twice.
 */
public abstract class StoveSingleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_INTERVAL = 600;

	private long mLastClickTime;

	public abstract void onSingleClick(View v);

	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = now;
		onSingleClick(v);
	}
}
