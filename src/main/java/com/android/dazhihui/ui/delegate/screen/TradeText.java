/*
 * Opens a read-only text page titled 详细信息 whose body is the "str" extra, shown exactly as the
 * caller handed it in.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;


/**
 * Shows the text handed in "str" (a table row's details).
 */
public class TradeText extends DelegateBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showTextPage("详细信息", getIntent().getStringExtra("str"));
    }
}
