/*
 * A query page for picking contracts: it takes the parameters the base page built, sets queryType
 * to 7 on them, and returns the same object.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

/**
 * The contract page of direct repayment (query type 7): the ticked contracts go back to
 * MarginDirectEntrust.
 */
public class MarginContractChoiceFragment extends TradeNormalQueryFragment {

    @Override
    public QueryParams createParams(QueryParams params) {
        params.queryType = 7;
        return params;
    }
}
