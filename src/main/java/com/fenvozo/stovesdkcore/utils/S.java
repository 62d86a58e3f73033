/*
 * Looks up resources by name and type with Resources.getIdentifier in the host app's package, then
 * loads them; it also shows simple alerts. Every lookup goes through getId, so a misspelled name
 * gives id 0, and the loading methods then throw Resources.NotFoundException instead of returning
 * null.
 */
package com.fenvozo.stovesdkcore.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Resources looked up by name in the app's package, so the SDK needs no R class of its own.
 */
public class S {

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getIdsId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static String getString(Context context, String name) {
		return context.getResources().getString(getStringId(context, name));
	}

	/**
	 * The found string is used as a format pattern: a string "%1$d items" with the argument 3
	 * gives "3 items".
	 */
	public static String getString(Context context, String name, Object... formatArgs) {
		return context.getResources().getString(getStringId(context, name), formatArgs);
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, String name) {
		return context.getResources().getDrawable(getDrawableId(context, name));
	}

	public static int getColorId(Context context, String name) {
		return getId(context, name, "color");
	}

	@SuppressWarnings("deprecation")
	public static int getColor(Context context, String name) {
		return context.getResources().getColor(getColorId(context, name));
	}

	@SuppressWarnings("deprecation")
	public static ColorStateList getColorStateList(Context context, String name) {
		return context.getResources().getColorStateList(getColorId(context, name));
	}

	public static int getAnimId(Context context, String name) {
		return getId(context, name, "anim");
	}

	public static int getDimenId(Context context, String name) {
		return getId(context, name, "dimen");
	}

	public static void showAlert(Activity activity, String message) {
		showAlert(activity, message, null);
	}

	/** One-button alert; the listener (may be null) runs when the button is pressed. */
	public static void showAlert(Activity activity, String message, DialogInterface.OnClickListener listener) {
		// Nothing is shown for a null or finishing activity, because showing a dialog on a
		// finishing activity can fail with a window error.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The dialog is not cancelable, so only its button closes it; when a listener is given,
		// that button is the only way it runs.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, listener)
				.show();
	}

	/** Alert for a failed request: the message with its error code. */
	public static void showErrorAlert(Context context, int errorCode, String errorMsg) {
		// isFinishing is checked only when the context is an Activity; any other context is used
		// as it is.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// Unlike showAlert, Back can cancel this dialog and it has no listener, so the caller gets
		// no notice when it closes. For example, code 90001 with "Token expired" shows "Token
		// expired (90001)".
		new AlertDialog.Builder(context)
				.setMessage(errorMsg + " (" + errorCode + ")")
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
