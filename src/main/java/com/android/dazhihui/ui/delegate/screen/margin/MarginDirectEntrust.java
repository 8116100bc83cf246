package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.List;

/**
 * The direct-repayment screen; the contracts chosen on the contract page come back in selectedRows.
 */
public class MarginDirectEntrust extends DelegateBaseActivity {
    public static List<TableLayoutGroup.RowData> selectedRows;
}
