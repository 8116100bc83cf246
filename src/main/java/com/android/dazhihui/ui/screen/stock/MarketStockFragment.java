/*
 * Market list page that only supplies its title; the list behaviour comes from MarketBaseFragment.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;

/**
 * 行情页的“股票”标签页（参数"plateOrHS"、"plateOrHSType"：打开时要显示的板块或沪深列表）。
 */
public class MarketStockFragment extends MarketBaseFragment {

    @Override
    protected String getTitle() {
        return "股票";
    }
}
