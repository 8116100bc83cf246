package com.android.dazhihui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * Opens the screens that show a stock or a web page.
 */
public class PageRouter {
    private static final String BROWSER_ACTIVITY = "com.android.dazhihui.ui.screen.BrowserActivity";
    private static final String MAIN_SCREEN = "com.android.dazhihui.ui.screen.stock.MainScreen";
    // MainScreen's market tab
    private static final int TAB_MARKET = 0x20000000;

    // The stock-detail screen is not part of this app: the market tab of the main screen, the
    // app's quote screen, is shown instead.
    public static void openStock(Activity from, StockVo stock, Bundle extras) {
        Intent intent = new Intent().setClassName(from, MAIN_SCREEN);
        intent.putExtra("TAB_ID", TAB_MARKET);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        from.startActivity(intent);
    }

    // Shows url in the app's web page screen, titled title.
    public static void openLink(Context context, String url, String title) {
        Intent intent = new Intent().setClassName(context, BROWSER_ACTIVITY);
        intent.putExtra("nexturl", url);
        intent.putExtra("names", title);
        context.startActivity(intent);
    }
}
