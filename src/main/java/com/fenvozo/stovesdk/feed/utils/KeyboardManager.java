/*
 * Hides the soft keyboard tied to a text field's window and can also take the focus from the
 * field.
 */
package com.fenvozo.stovesdk.feed.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Hides the soft keyboard of a text field. */
public class KeyboardManager {

    /**
     * The field keeps its focus.
     */
    public static void keyboardHidden(Activity activity, EditText editText) {
        hideSoftInputWindow(activity, editText, false);
    }

    /** clearFocus also takes the focus from the field. */
    public static void hideSoftInputWindow(Activity activity, EditText editText, boolean clearFocus) {
        // A null activity or field makes the call do nothing.
        if (activity == null || editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard even if it was shown explicitly. A field that is not
            // attached to a window has a null token, and then nothing is hidden.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (clearFocus) {
            editText.clearFocus();
        }
    }
}
