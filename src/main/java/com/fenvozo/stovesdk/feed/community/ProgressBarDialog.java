/*
 * Builds a modal loading dialog that holds only a large platform spinner on a transparent,
 * untitled window.
 */
package com.fenvozo.stovesdk.feed.community;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** A spinner shown while media are uploading; the player cannot dismiss it. */
public class ProgressBarDialog extends Dialog {

    public ProgressBarDialog(Context context) {
        super(context);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The back key cannot close it, so only code that calls dismiss ends it.
        setCancelable(false);
        setContentView(new ProgressBar(context, null, android.R.attr.progressBarStyleLarge));
    }
}
