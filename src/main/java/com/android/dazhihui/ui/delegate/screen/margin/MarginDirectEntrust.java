/*
 * Direct-repayment screen. Its choose button opens MarginQuery as a contract picker for function
 * 12952. When the picker returns with result 1, the rows held in the static selectedRows are
 * listed here, one per line.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.List;

/**
 * The direct-repayment screen: its button opens the contract page (MarginQuery, type 7) over the
 * margin contracts (12952); the contracts chosen there come back in selectedRows and are listed.
 */
public class MarginDirectEntrust extends DelegateBaseActivity {
    /**
     * It is static so the picker can fill it and this screen can read it after the result comes
     * back; it is read only when the result is 1.
     */
    public static List<TableLayoutGroup.RowData> selectedRows;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.margin_direct_entrust);
        setupHeader(R.id.margin_direct_header, getString(R.string.MarginMenuMain_ZJHK));
        findViewById(R.id.margin_direct_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mark type 7 makes MarginQuery build the contract choice page; the request code 0
                // is not checked when the result comes back.
                startActivityForResult(new Intent(MarginDirectEntrust.this, MarginQuery.class).putExtra("category", 12952)
                        .putExtra("mark_type", 7).putExtra("name_Mark", getString(R.string.MarginMenuMain_ZJHK)), 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            StringBuilder text = new StringBuilder();
            for (TableLayoutGroup.RowData row : selectedRows) {
                // Each row's values are joined with two spaces; for example the values 001 and
                // 5000 give the line "001  5000".
                text.append(TextUtils.join("  ", row.values)).append('\n');
            }
            ((TextView) findViewById(R.id.margin_direct_contracts)).setText(text);
        }
    }
}
