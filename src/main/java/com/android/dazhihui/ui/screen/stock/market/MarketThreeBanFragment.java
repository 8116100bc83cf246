/*
 * Market tab page whose title is a fixed string instead of the "market_vo" name.
 */
package com.android.dazhihui.ui.screen.stock.market;

/**
 * 行情页的“新三板”标签页。
 */
public class MarketThreeBanFragment extends MarketBaseFragment {

    @Override
    protected String getTitle() {
        return "新三板";
    }
}
