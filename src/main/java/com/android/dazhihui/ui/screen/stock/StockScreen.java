/*
 * Shows one stock: the StockVo parcelled under "stock_vo" in the launching intent supplies the
 * name and code that are passed to the base class's showTextPage.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * The stock screen (PageRouter.openStock): the stock handed in "stock_vo", its name and code.
 */
public class StockScreen extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        StockVo stock = getIntent().getParcelableExtra("stock_vo");
        showTextPage(stock.name, stock.code);
    }
}
