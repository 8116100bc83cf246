/*
 * Shows an OTC order text page titled by a string resource picked from "screenId", with an empty
 * body.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The OTC order screen of the alternate set: "screenId" 16385 subscribe, 16386 purchase,
 * 16387 redeem, 16389-16391 their reservations.
 */
public class OtcEntrustGuoSheng extends DelegateBaseActivity {
    private static final int[] SCREENS = {R.string.HZ_OTCRG, R.string.HZ_OTCSG, R.string.HZ_OTCSH, 0,
            R.string.HZ_OTCYYRG, R.string.HZ_OTCYYSG, R.string.HZ_OTCYYSH};

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The index is screenId − 16385: a missing extra gives 16385, which picks HZ_OTCRG, and
        // 16390 gives index 5, which picks HZ_OTCYYSG.
        showTextPage(getString(SCREENS[getIntent().getIntExtra("screenId", 16385) - 16385]), "");
    }
}
