/*
 * Search screen that shows a titled text page with empty text, built by BaseActivity.showTextPage.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * 股票搜索。
 */
public class SearchStockScreen extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        showTextPage(getString(R.string.search_stock_title), "");
    }
}
