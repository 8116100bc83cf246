/*
 * Reads the quote host addresses and their display names from two string-array resources through
 * the application singleton, again on every call.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;

/**
 * The market hosts of the resource setting (res/values/config.xml): addresses and their names.
 */
public class SiteConfig {

    // "host:port" of each host.
    public static String[] getHostAddresses() {
        return DzhApplication.getInstance().getResources().getStringArray(R.array.quote_hosts);
    }

    // The names shown for the hosts, in the same order.
    public static String[] getHostNames() {
        return DzhApplication.getInstance().getResources().getStringArray(R.array.quote_host_names);
    }

    // Whether the setting lists any host.
    public static boolean isAvailable() {
        // Only the address array is counted; the names array is not checked.
        return getHostAddresses().length > 0;
    }
}
