/*
 * Hosts a ThreeTradeTableFragment for the host's category and ignores markType, so every mark type
 * opens the same query table.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * Third-board order host (new): the query table of the function "id_Mark".
 */
public class ThreeTradeFragmentActivity extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int markType) {
        return withCategory(new ThreeTradeTableFragment());
    }
}
