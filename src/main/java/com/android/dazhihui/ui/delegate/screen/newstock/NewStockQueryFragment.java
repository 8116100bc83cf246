package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

/**
 * Query page of the function handed in "category", a tab of its host.
 */
public class NewStockQueryFragment extends TradeNormalQueryFragment {
}
