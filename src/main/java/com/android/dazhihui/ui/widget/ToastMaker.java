/*
 * Shows a centered short toast, first cancelling the one held in the static field, so a quick
 * series of calls leaves only the newest visible.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中的短提示；同一时间只显示一个，新的提示替换旧的。
 */
public class ToastMaker {

    private static Toast toast;

    public static void show(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
