/*
 * Ordinary-account trade screen. One layout holds a text area for buy, sell and cancel, plus a
 * holdings fragment that is added the first time page 3 is shown. showEntrust switches between the
 * pages, and pressing back on another page returns to holdings once that fragment exists.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The ordinary-account trade screen: "type" 0 buy, 1 sell, 2 cancel, 3 holdings (the
 * CapitalHoldActivity page), the stock code in "scode". The buy and sell pages show the stock they
 * were handed; back from them returns to the holdings page when there is one.
 */
public class TradeCommonStock extends DelegateBaseActivity {
    private static final String[] PAGES = {"买入", "卖出", "撤单", "持仓"};
    /**
     * showEntrust reads this on every switch, so a code set in init stays on every later page.
     */
    public String stockCode;
    /**
     * Callers set this just before calling showEntrust; it is shown once and then cleared.
     */
    public String stockAccount;
    private DzhHeader header;
    private int page;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        stockCode = getIntent().getStringExtra("scode");
        setContentView(R.layout.trade_common_stock);
        page = getIntent().getIntExtra("type", 0);
        header = setupHeader(R.id.trade_common_header, PAGES[page]);
        showEntrust(page);
    }

    /**
     * 切换到买入(0)、卖出(1)、撤单(2)、持仓(3)页，带上stockCode、stockAccount；再次显示持仓页时刷新
     */
    public void showEntrust(int type) {
        page = type;
        header.setTitle(PAGES[type]);
        TextView text = (TextView) findViewById(R.id.trade_common_text);
        text.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
        text.setText("");
        if (stockCode != null) {
            text.append("证券代码：" + stockCode + "\n");
        }
        if (stockAccount != null) {
            text.append("股东账号：" + stockAccount + "\n");
        }
        // The account goes with this call only: a buy from a table row hands the code alone.
        stockAccount = null;
        FragmentManager manager = getSupportFragmentManager();
        CapitalHoldActivity holdings = (CapitalHoldActivity) manager.findFragmentById(R.id.trade_common_holdings);
        FragmentTransaction transaction = manager.beginTransaction();
        // The holdings fragment is created lazily: it is hidden on the other pages, added the
        // first time page 3 opens, and shown with onShow to refresh it when it already exists.
        if (type != 3) {
            if (holdings != null) {
                transaction.hide(holdings);
            }
        } else if (holdings == null) {
            transaction.add(R.id.trade_common_holdings, new CapitalHoldActivity());
        } else {
            transaction.show(holdings);
            holdings.onShow();
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // For example, page 0 with holdings already created goes to page 3; on page 3, or before
        // holdings was ever opened, back leaves the screen.
        if (page != 3 && getSupportFragmentManager().findFragmentById(R.id.trade_common_holdings) != null) {
            showEntrust(3);
        } else {
            super.onBackPressed();
        }
    }
}
