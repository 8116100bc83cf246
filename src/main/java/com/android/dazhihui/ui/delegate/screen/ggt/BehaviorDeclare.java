/*
 * Shows a text page titled by the SH_AND_HK_BEHAVIOR_DECLARE string; the body names the market
 * from "sh_sz_type": 0 or a missing extra gives 沪港通, any other value 深港通.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The HK-connect corporate-action declaration screen of the channel "sh_sz_type" (0 SH, 1 SZ connect).
 */
public class BehaviorDeclare extends DelegateBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showTextPage(getString(R.string.SH_AND_HK_BEHAVIOR_DECLARE),
                "市场：" + (getIntent().getIntExtra("sh_sz_type", 0) == 0 ? "沪港通" : "深港通"));
    }
}
