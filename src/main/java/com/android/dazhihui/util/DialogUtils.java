package com.android.dazhihui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public final class DialogUtils {
	public static AlertDialog createDialog(Context context,
			String mess, String alter, String positive,
			String negative, DialogInterface.OnClickListener confrimListener,
			DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnCancelListener cancelListener2) {
		// Arguments swap places here, so mess becomes the dialog title and alter becomes the
		// message body.
		return buildDialog(context, alter, mess, 0, positive, negative, confrimListener,
				cancelListener, cancelListener2, null, null);
	}

	public static AlertDialog createDialog(Context context,
			String mess, String alter, String positive,
			String negative, DialogInterface.OnClickListener confrimListener,
			DialogInterface.OnClickListener cancelListener) {
		return buildDialog(context, alter, mess, 0, positive, negative, confrimListener,
				cancelListener, null, null, null);
	}

	/**
	 * A zero icon means no icon is set, and a null neutral label means no neutral button is added.
	 */
	private static AlertDialog buildDialog(Context context,
			String title, String mess, int icon, String positive,
			String negative, DialogInterface.OnClickListener confrimListener,
			DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnCancelListener cancelListener2,
			String neutral, DialogInterface.OnClickListener netrualListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		if (icon != 0)
			builder.setIcon(icon);
		if (cancelListener2 != null)
			builder.setOnCancelListener(cancelListener2);
		if(neutral != null){
			builder.setNeutralButton(neutral, netrualListener);
		}
		if (!TextUtils.isEmpty(title))
			builder.setMessage(title);

		// If positive is null, only the negative button is added, even when negative is null too.
		// If only negative is null, only the positive button is added.
		if (positive == null) {
			builder.setTitle(mess).setNegativeButton(negative, cancelListener);
		} else if (negative == null) {
			builder.setTitle(mess).setPositiveButton(positive, confrimListener);
		} else {
			builder.setTitle(mess).setPositiveButton(positive, confrimListener)
					.setNegativeButton(negative, cancelListener);
		}
		AlertDialog dialog = builder.create();
		return dialog;
	}

}
