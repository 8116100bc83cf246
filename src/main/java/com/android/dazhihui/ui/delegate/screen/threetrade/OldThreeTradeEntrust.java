/*
 * Shows an old third-board order text page titled by the "name" extra, whose body holds the code
 * and account lines that are present.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The old third-board order screen: "name" the title, "screenId" 0 limit buy, 1 limit sell,
 * 2 fixed-price buy, 3 fixed-price sell; the code in "scode", the shareholder account in "saccount".
 */
public class OldThreeTradeEntrust extends DelegateBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Intent intent = getIntent();
        StringBuilder text = new StringBuilder();
        // Each line is added only when its extra exists, so with neither the body is empty;
        // "screenId" is not read here.
        if (intent.getStringExtra("scode") != null) {
            text.append("证券代码：").append(intent.getStringExtra("scode")).append('\n');
        }
        if (intent.getStringExtra("saccount") != null) {
            text.append("股东账号：").append(intent.getStringExtra("saccount")).append('\n');
        }
        showTextPage(intent.getStringExtra("name"), text);
    }
}
