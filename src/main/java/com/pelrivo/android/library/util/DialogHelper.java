package com.pelrivo.android.library.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Shows alert dialogs in the given style. The listener gets the dialog's button as "which"
 * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE); a null listener just closes the dialog.
 */
public class DialogHelper {

	/**
	 * A message with one OK button.
	 */
	public static void showInfoDialog(Context context, int style, String title, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context, style)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.show();
	}

	public static void showInfoDialog(Context context, int style, String title, String message) {
		showInfoDialog(context, style, title, message, null);
	}

	/**
	 * A question with a positive and a negative button.
	 */
	public static void showDecisionDialog(Context context, int style, String title, String message, String positive, String negative, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context, style)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, listener)
				.setNegativeButton(negative, listener)
				.show();
	}

	/**
	 * A question with OK and cancel buttons.
	 */
	public static void showDecisionDialog(Context context, int style, String title, String message, DialogInterface.OnClickListener listener) {
		showDecisionDialog(context, style, title, message, context.getString(android.R.string.ok), context.getString(android.R.string.cancel), listener);
	}
}
