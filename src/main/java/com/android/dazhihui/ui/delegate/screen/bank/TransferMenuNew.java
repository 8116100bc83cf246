/*
 * Shows a text page titled 银证转账 with an empty body; super.init runs first so the base screen is
 * set up before the page is drawn.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The bank–securities transfer screen.
 */
public class TransferMenuNew extends DelegateBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showTextPage("银证转账", "");
    }
}
