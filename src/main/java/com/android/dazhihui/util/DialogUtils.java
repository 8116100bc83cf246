/*
 * Builds AlertDialogs from plain string labels and listeners. Both public createDialog overloads
 * forward to the private buildDialog with icon 0 and no neutral button, differing only in whether
 * a cancel listener is passed. buildDialog decides which of the positive and negative buttons to
 * add by which labels are null, and returns the dialog without showing it.
 */
package com.android.dazhihui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public final class DialogUtils {
	public static AlertDialog createDialog(Context context,
			String title, String message, String positive,
			String negative, DialogInterface.OnClickListener confirmListener,
			DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnCancelListener onCancelListener) {
		// buildDialog takes the message before the title.
		return buildDialog(context, message, title, 0, positive, negative, confirmListener,
				cancelListener, onCancelListener, null, null);
	}

	/**
	 * Same as the overload above, but no cancel listener is set, so dismissing the dialog without
	 * a button runs no callback here.
	 */
	public static AlertDialog createDialog(Context context,
			String title, String message, String positive,
			String negative, DialogInterface.OnClickListener confirmListener,
			DialogInterface.OnClickListener cancelListener) {
		return buildDialog(context, message, title, 0, positive, negative, confirmListener,
				cancelListener, null, null, null);
	}

	private static AlertDialog buildDialog(Context context,
			String message, String title, int icon, String positive,
			String negative, DialogInterface.OnClickListener confirmListener,
			DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnCancelListener onCancelListener,
			String neutral, DialogInterface.OnClickListener neutralListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		// Zero means no icon; both public overloads pass 0, so they never set one.
		if (icon != 0)
			builder.setIcon(icon);
		if (onCancelListener != null)
			builder.setOnCancelListener(onCancelListener);
		// The neutral button is added only for a non-null label; both public overloads pass null.
		if(neutral != null){
			builder.setNeutralButton(neutral, neutralListener);
		}
		// A null or empty message leaves the dialog with a title and buttons only.
		if (!TextUtils.isEmpty(message))
			builder.setMessage(message);

		// A null positive label gives only the negative button, a null negative label gives only
		// the positive one, and otherwise both are added; when both labels are null the first
		// branch runs.
		if (positive == null) {
			builder.setTitle(title).setNegativeButton(negative, cancelListener);
		} else if (negative == null) {
			builder.setTitle(title).setPositiveButton(positive, confirmListener);
		} else {
			builder.setTitle(title).setPositiveButton(positive, confirmListener)
					.setNegativeButton(negative, cancelListener);
		}
		// The dialog is created but not shown; the caller must call show().
		return builder.create();
	}

}
