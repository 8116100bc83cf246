package com.android.dazhihui.ui.delegate.screen.ggt;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * HK-connect query screen of the function "id_Mark".
 */
public class GgtQuiryActivity extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int markType) {
        return markType == 1 ? withCategory(new TradeQueryFragment()) : null;
    }
}
