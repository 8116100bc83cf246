/*
 * Hosts a TradeQueryFragment, but first replaces category with the "screenId" extra (0 when
 * missing), so the page queries that id instead.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * OTC query screen of the function "screenId".
 */
public class OtcQuery extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int markType) {
        category = getIntent().getIntExtra("screenId", 0);
        return withCategory(new TradeQueryFragment());
    }
}
