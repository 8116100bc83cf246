/*
 * Hosts a MarginQueryFragment for the host's category and ignores markType, so every mark type
 * opens the same query page.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * Query screen of the function "id_Mark".
 */
public class MarginQueryActivity extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int markType) {
        return withCategory(new MarginQueryFragment());
    }
}
