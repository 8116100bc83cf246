package com.android.dazhihui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;

/**
 * Opens the screens that show a stock or a web page.
 */
public class PageRouter {
    // MainScreen's market tab
    private static final int TAB_MARKET = 0x20000000;

    // The stock-detail screen is not part of this app: the market tab of the main screen, the
    // app's quote screen, is shown instead.
    public static void openStock(Activity from, StockVo stock, Bundle extras) {
        Intent intent = new Intent(from, MainScreen.class);
        intent.putExtra("TAB_ID", TAB_MARKET);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        from.startActivity(intent);
    }

    // Shows url in the app's web page screen, titled title.
    public static void openLink(Context context, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("nexturl", url);
        intent.putExtra("names", title);
        context.startActivity(intent);
    }
}
