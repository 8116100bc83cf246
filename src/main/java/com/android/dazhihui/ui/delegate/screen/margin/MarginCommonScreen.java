/*
 * Shows a margin trade text page titled PAGES["type"], with a 证券代码 line for "scode" as its body,
 * or an empty body when there is no code.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The margin-account trade screen: "type" 0 buy, 1 sell (collateral), 2 cancel, 3 holdings, the
 * stock code in "scode".
 */
public class MarginCommonScreen extends DelegateBaseActivity {
    private static final String[] PAGES = {"担保品买入", "担保品卖出", "撤单", "持仓"};

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        String code = getIntent().getStringExtra("scode");
        // "type" is expected to be 0 to 3 and defaults to 0; for example 2 gives the title 撤单.
        showTextPage(PAGES[getIntent().getIntExtra("type", 0)], code == null ? "" : "证券代码：" + code);
    }
}
