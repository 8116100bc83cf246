/*
 * Hosts a TradeQueryFragment for the host's category and ignores markType, so every mark type
 * opens the same query page.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * Query screen of the function "category".
 */
public class TradeQuery extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int markType) {
        return withCategory(new TradeQueryFragment());
    }
}
