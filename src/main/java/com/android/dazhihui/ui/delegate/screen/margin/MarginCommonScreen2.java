/*
 * Shows a margin credit text page titled MODES["mode"]; "type" is not read. The body is the 证券代码
 * line for "scode", or empty when that extra is missing.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The margin credit trade screen: "mode" 0 financed buy, 1 short sell, 2 sell to repay cash, 3 buy
 * to repay stock ("type" 0 trade, 1 repay), the stock code in "scode".
 */
public class MarginCommonScreen2 extends DelegateBaseActivity {
    private static final String[] MODES = {"融资买入", "融券卖出", "卖券还款", "买券还券"};

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        String code = getIntent().getStringExtra("scode");
        // "mode" is expected to be 0 to 3 and defaults to 0; for example 3 gives the title 买券还券.
        showTextPage(MODES[getIntent().getIntExtra("mode", 0)], code == null ? "" : "证券代码：" + code);
    }
}
