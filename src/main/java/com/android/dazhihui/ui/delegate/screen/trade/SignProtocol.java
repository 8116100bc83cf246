/*
 * Shows a text page titled 协议签署 whose body is 协议 followed by the "Protocol" extra; for example 1
 * gives 协议1, and a missing extra gives 协议0.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * Protocol signing; "Protocol" tells which protocol (0 or 1).
 */
public class SignProtocol extends DelegateBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showTextPage("协议签署", "协议" + getIntent().getIntExtra("Protocol", 0));
    }
}
