package com.android.dazhihui.ui.delegate.screen.threetrade;

import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

/**
 * Query page of the function handed in "category".
 */
public class ThreeTradeTableFragment extends TradeNormalQueryFragment {
}
