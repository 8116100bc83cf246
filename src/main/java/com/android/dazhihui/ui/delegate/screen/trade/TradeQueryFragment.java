/*
 * Adjusts the base query parameters and request for the host's function id. History ids get a
 * date-range query and 12778 a code query, and a "filter" argument is added to the request.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Query page of the function "category"; history functions are queried between two dates, the
 * HK-connect securities (12778) by their 5-digit code, and an optional "filter" argument is sent
 * with the request.
 */
public class TradeQueryFragment extends TradeNormalQueryFragment {
    private static final List<Integer> HISTORY = Arrays.asList(12662, 12664, 12676, 12706, 12708, 12720);

    @Override
    public QueryParams createParams(QueryParams params) {
        // For example, category 12676 is in HISTORY, so it gets queryType 1 and startDateType −30;
        // ids in neither case keep the base values.
        if (HISTORY.contains(category)) {
            params.queryType = 1;
            params.startDateType = -30;
        } else if (category == 12778) {
            params.queryType = 6;
        }
        return params;
    }

    @Override
    public QueryResult buildRequest(QueryResult queryResult) {
        // Without a filter the request is returned untouched; otherwise it is put under FILTER.
        String filter = getArguments().getString("filter");
        return filter == null ? queryResult : queryResult.put("FILTER", filter);
    }
}
