/*
 * Builds the body of an HK-connect order page from the intent extras and shows it under a buy or a
 * sell title.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The HK-connect order screen: "type" 0 buy, 1 sell, "sh_sz_type" 0 SH, 1 SZ connect, the stock
 * code in "codes", the shareholder account in "saccount".
 */
public class GgtEntrust extends DelegateBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Intent intent = getIntent();
        // The market line always comes first; a missing "sh_sz_type" counts as 0, so it reads 沪港通.
        StringBuilder text = new StringBuilder("市场：")
                .append(intent.getIntExtra("sh_sz_type", 0) == 0 ? "沪港通" : "深港通").append('\n');
        // The code and account lines are added only when their extras exist, so the body can be
        // the market line alone.
        if (intent.getStringExtra("codes") != null) {
            text.append("证券代码：").append(intent.getStringExtra("codes")).append('\n');
        }
        if (intent.getStringExtra("saccount") != null) {
            text.append("股东账号：").append(intent.getStringExtra("saccount")).append('\n');
        }
        // Any "type" other than 0, not only 1, gives the sell title.
        showTextPage(intent.getIntExtra("type", 0) == 0 ? "港股通买入" : "港股通卖出", text);
    }
}
