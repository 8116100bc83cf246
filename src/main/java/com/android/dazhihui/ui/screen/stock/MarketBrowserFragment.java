/*
 * Shows market pages in the shared browser fragment and builds no header of its own, so initHeader
 * and setHeader are empty. Every time the page is shown it reloads, and newInstance attaches the
 * given arguments.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;

import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MarketBrowserFragment extends BrowserFragment implements DzhHeader.HeaderCallback {
    public static BrowserFragment newInstance(Bundle args) {
        BrowserFragment f = new MarketBrowserFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
    }

    @Override
    public void onShow() {
        // super.onShow runs first, then refreshContent reloads the page on every show.
        super.onShow();
        refreshContent();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void initHeader(Context context, DzhHeader.HeaderParams params) {
    }

    @Override
    public void setHeader(DzhHeader header) {
    }
}
