package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The ordinary-account trade screen: "type" 0 buy, 1 sell, 2 cancel, 3 holdings, the stock code
 * in "scode"; each page shows the stock it was handed.
 */
public class TradeCommonStock extends DelegateBaseActivity {
    private static final String[] PAGES = {"买入", "卖出", "撤单", "持仓"};
    public String stockCode;
    public String stockAccount;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        stockCode = getIntent().getStringExtra("scode");
        showEntrust(getIntent().getIntExtra("type", 0));
    }

    /**
     * 切换到买入(0)、卖出(1)、撤单(2)、持仓(3)页，带上stockCode、stockAccount
     */
    public void showEntrust(int type) {
        StringBuilder text = new StringBuilder();
        if (stockCode != null) {
            text.append("证券代码：").append(stockCode).append('\n');
        }
        if (stockAccount != null) {
            text.append("股东账号：").append(stockAccount).append('\n');
        }
        showTextPage(PAGES[type], text);
    }
}
