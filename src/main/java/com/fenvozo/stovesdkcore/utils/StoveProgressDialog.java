/*
 * Full-screen translucent dialog without a title bar, showing the layout named view_stove_progress
 * looked up through S.
 */
package com.fenvozo.stovesdkcore.utils;

import android.app.Dialog;
import android.content.Context;

public class StoveProgressDialog extends Dialog {

	public StoveProgressDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		int layoutId = S.getLayoutId(context, "view_stove_progress");
		setContentView(layoutId);
	}	
}
