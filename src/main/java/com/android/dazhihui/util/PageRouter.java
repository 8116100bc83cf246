/*
 * Starts the stock screen or the in-app browser with explicit intents, passing what to show as
 * extras; the receiving screens have to read the same extra keys.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.StockScreen;

/**
 * Opens the screens that show a stock or a web page.
 */
public class PageRouter {
    // Shows the stock in the stock screen.
    public static void openStock(Activity from, StockVo stock, Bundle extras) {
        // The stock goes in under "stock_vo"; putExtra accepts it only as a Parcelable or
        // Serializable value.
        from.startActivity(new Intent(from, StockScreen.class).putExtra("stock_vo", stock));
    }

    // Shows url in the app's web page screen, titled title.
    public static void openLink(Context context, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("nexturl", url);
        intent.putExtra("names", title);
        context.startActivity(intent);
    }
}
