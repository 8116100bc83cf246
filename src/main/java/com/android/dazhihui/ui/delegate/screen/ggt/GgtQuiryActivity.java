/*
 * Hosts a TradeQueryFragment, first turning the menu's own ids 3 to 7 into the function ids in
 * LOCAL_FUNCTIONS so the page queries those.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * HK-connect query screen of the function "id_Mark" (mark_type 1 a query, 2 the capital and
 * positions). The menu's own ids 3 to 7 stand for the votes and corporate actions they query.
 */
public class GgtQuiryActivity extends TradeBaseFragmentActivity {
    // 3 当日投票、4 历史投票、5 历史投票截止：投票结果与截止；6 公司行为撤单、7 公司行为历史委托：申报结果
    private static final int[] LOCAL_FUNCTIONS = {12774, 12774, 12986, 12776, 12776};

    @Override
    public BaseFragment createFragment(int markType) {
        // This runs before withCategory so the page gets the mapped id; for example 5 becomes
        // LOCAL_FUNCTIONS[2], which is 12986, while ids outside 3 to 7 pass unchanged.
        if (category >= 3 && category <= 7) {
            category = LOCAL_FUNCTIONS[category - 3];
        }
        return withCategory(new TradeQueryFragment());
    }
}
