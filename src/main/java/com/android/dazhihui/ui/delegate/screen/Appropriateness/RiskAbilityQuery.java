/*
 * Hosts a TradeQueryFragment for every markType and hands it the screen's category as its only
 * argument.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * Query screen of the risk level measured by the test "category".
 */
public class RiskAbilityQuery extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int markType) {
        return withCategory(new TradeQueryFragment());
    }
}
