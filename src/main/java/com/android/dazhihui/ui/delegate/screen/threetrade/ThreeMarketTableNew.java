/*
 * Shows a text page titled by the "name" extra with an empty body; no table is built, only the
 * title and that empty body.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The third-board quotes table, titled by "name".
 */
public class ThreeMarketTableNew extends DelegateBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showTextPage(getIntent().getStringExtra("name"), "");
    }
}
