/*
 * Risk-assessment prompt: the intent's "isForceTest" flag, false when absent, chooses between the
 * text saying the test is required before trading and the text that only recommends it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * The risk-test prompt ("isForceTest": the test must be taken before trading).
 */
public class TipActivity extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showTextPage("风险测评", getIntent().getBooleanExtra("isForceTest", false)
                ? "您需要先完成风险承受能力测评，才能继续交易。" : "建议您进行风险承受能力测评。");
    }
}
