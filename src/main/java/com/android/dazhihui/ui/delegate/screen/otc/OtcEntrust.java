/*
 * Shows an OTC order text page titled SCREENS["screenId" − 16385], with a 产品代码 line for "scode" as
 * its body, or an empty body.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The OTC order screen: "screenId" 16385 subscribe, 16386 purchase, 16387 redeem, the product code
 * in "scode".
 */
public class OtcEntrust extends DelegateBaseActivity {
    private static final String[] SCREENS = {"认购", "申购", "赎回"};

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        String code = getIntent().getStringExtra("scode");
        // A missing screenId defaults to 16385, which is index 0 (认购); 16387 gives index 2 (赎回).
        showTextPage(SCREENS[getIntent().getIntExtra("screenId", 16385) - 16385],
                code == null ? "" : "产品代码：" + code);
    }
}
