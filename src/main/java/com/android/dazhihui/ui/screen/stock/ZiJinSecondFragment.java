/*
 * Fund-flow list page that renders through MarketBaseFragment. newInstance keeps the caller's
 * Bundle as its arguments, and KEY_TYPE with TYPE_STOCK are the key and value placed there to list
 * single stocks.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;

/**
 * 资金列表页（参数"market_vo"为市场，KEY_TYPE为TYPE_STOCK时列出个股）。
 */
public class ZiJinSecondFragment extends MarketBaseFragment {
    public static final String KEY_TYPE = "zijin_type";
    public static final int TYPE_STOCK = 0;

    public static BaseFragment newInstance(Bundle args) {
        ZiJinSecondFragment fragment = new ZiJinSecondFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
