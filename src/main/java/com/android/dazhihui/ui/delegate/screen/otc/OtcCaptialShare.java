/*
 * Shows a text page titled by the HZ_OTCZJFE string with an empty body; no intent extra is read.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The OTC capital and shares screen ("screenId" 16388).
 */
public class OtcCaptialShare extends DelegateBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showTextPage(getString(R.string.HZ_OTCZJFE), "");
    }
}
