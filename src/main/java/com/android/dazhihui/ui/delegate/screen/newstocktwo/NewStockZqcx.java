/*
 * Shows a text page titled 中签查询 with an empty body, after super.init has set up the base screen.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The winning query of the new-share screen.
 */
public class NewStockZqcx extends DelegateBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showTextPage("中签查询", "");
    }
}
