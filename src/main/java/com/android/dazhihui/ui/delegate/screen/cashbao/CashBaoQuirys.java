/*
 * Hosts a single TradeQueryFragment and ignores markType; withCategory passes the host's category
 * to the page, so the page queries that function.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * Query screen of the function "id_Mark" (agreements and contracts to sign).
 */
public class CashBaoQuirys extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int markType) {
        return withCategory(new TradeQueryFragment());
    }
}
