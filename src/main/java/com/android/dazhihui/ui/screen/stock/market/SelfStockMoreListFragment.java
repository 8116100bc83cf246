/*
 * Watchlist list page: behaves like the base page, but with a fixed title rather than one taken
 * from "market_vo".
 */
package com.android.dazhihui.ui.screen.stock.market;

/**
 * 自选股列表页（SelfStockMoneyParentFragment的第一页）；pageType 101 行情、106 DDE、107 资金。
 */
public class SelfStockMoreListFragment extends MarketBaseFragment {
    public int pageType;

    @Override
    protected String getTitle() {
        return "自选股";
    }
}
