package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The new-share main screen.
 */
public class NewStockTwoMainActivity extends DelegateBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showTextPage(getString(R.string.TradeHeaderMenu_NewStock), "");
    }
}
