/*
 * Hosts one TradeQueryFragment whatever markType is; withCategory hands it the host's category, so
 * every mark type opens the same query page.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * Electronic-contract query screen of the function "id_Mark".
 */
public class ElectronContractQuiry extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int markType) {
        return withCategory(new TradeQueryFragment());
    }
}
