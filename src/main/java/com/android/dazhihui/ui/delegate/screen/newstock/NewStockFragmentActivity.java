/*
 * A host whose createFragment always returns null, so no page is built for any mark type and only
 * the host's own header shows.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * The new-share host: the title "name_Mark"; its "mark_type" 0x1234 names no page here, so only the
 * header shows.
 */
public class NewStockFragmentActivity extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int markType) {
        return null;
    }
}
