/*
 * Shows a text page titled 基金委托 with an empty body; the static backFlag outlives this screen and
 * is not read here.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The fund order screen.
 */
public class FundEntrust extends DelegateBaseActivity {
    /** 1：用户中断了风险评测 */
    public static int backFlag;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showTextPage("基金委托", "");
    }
}
