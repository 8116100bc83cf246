/*
 * Builds the plain waiting dialog: a Dialog with no title that shows the dialog_factory_common
 * layout on a transparent window. The DialogStyle argument is not consulted, since COMMON is its
 * only value.
 */
package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.android.dazhihui.R;

/**
 * 创建等待框。
 */
public class DialogFactory {

    /** 等待框：转圈和“请稍候…”（COMMON 是唯一的样式） */
    public static Dialog create(Context context, DialogStyle style) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_factory_common);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public enum DialogStyle {
        COMMON
    }
}
