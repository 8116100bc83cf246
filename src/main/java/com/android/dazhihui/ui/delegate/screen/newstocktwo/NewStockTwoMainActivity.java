/*
 * Lays out the new-share screen with a header and adds one ZqQueryFragment to its content area.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The new-share main screen: today's subscriptions (ZqQueryFragment) under the header.
 */
public class NewStockTwoMainActivity extends DelegateBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fragment_activity);
        setupHeader(R.id.trade_fragment_header, getString(R.string.TradeHeaderMenu_NewStock));
        ZqQueryFragment page = new ZqQueryFragment();
        // commitNow attaches the page before the next line runs, so the visibility hint reaches a
        // page that is already added.
        getSupportFragmentManager().beginTransaction().add(R.id.trade_fragment_content, page).commitNow();
        // The page loads when it is made visible.
        page.setUserVisibleHint(true);
    }
}
