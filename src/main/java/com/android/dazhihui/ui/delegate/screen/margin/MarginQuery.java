/*
 * Picks the page from markType: 7 gives the contract picker used by direct repayment, and any
 * other value gives a MarginQueryFragment; both get the host's category.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * Query screen of the function "category"; "mark_type" 7 picks contracts for direct repayment.
 */
public class MarginQuery extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int markType) {
        return withCategory(markType == 7 ? new MarginContractChoiceFragment() : new MarginQueryFragment());
    }
}
