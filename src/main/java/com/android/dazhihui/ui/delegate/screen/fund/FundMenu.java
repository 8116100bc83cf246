/*
 * Shows a text page titled 基金 whose body is 风险等级： followed by the static riskLevelName, or an
 * empty body while no name has been stored.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The fund menu screen, with the result of the last risk test.
 */
public class FundMenu extends DelegateBaseActivity {
    /** 最近一次风险评测的等级名称（1336）和等级（1322） */
    public static String riskLevelName;
    public static String riskLevelValue;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showTextPage("基金", riskLevelName == null ? "" : "风险等级：" + riskLevelName);
    }
}
