/*
 * Only mark type 4097 builds a page, an OtcInstitution given the host's category; every other mark
 * type returns null, so no page is built.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * OTC host of the page "mark_type": 4097 the account opening at a registration institution of the
 * function "id_Mark".
 */
public class OtcFragmentActivity extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int markType) {
        return markType == 4097 ? withCategory(new OtcInstitution()) : null;
    }
}
