/*
 * DDE market list page. newInstance attaches the caller's bundle as its arguments unchanged, so
 * the keys read come straight from the caller.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;

/**
 * DDE列表页（参数"market_vo"为市场，"plate_list_sequence"为排序）。
 */
public class DDESecondFragment extends MarketBaseFragment {

    public static BaseFragment newInstance(Bundle args) {
        DDESecondFragment fragment = new DDESecondFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
