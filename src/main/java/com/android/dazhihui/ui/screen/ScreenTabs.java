/*
 * Turns a packed tab id into its bottom tab index.
 */
package com.android.dazhihui.ui.screen;

/**
 * The bottom tabs of the main screen. A tab id carries the tab in its top four bits:
 * 0 home, 0x10000000 watchlist, 0x20000000 market, 0x30000000 info, 0x40000000 trade,
 * 0x50000000 the sixth tab.
 */
public class ScreenTabs {

    // Index of the tab of tabId; with no tab id (0), the tab of the fragment id.
    public static int getTabIndex(int tabId, int fragmentId) {
        // The unsigned shift keeps only the top four bits, e.g. 0x20000000 >>> 28 = 2 (market).
        // Results range from 0 to 15, so callers must bound them.
        return (tabId != 0 ? tabId : fragmentId) >>> 28;
    }
}
