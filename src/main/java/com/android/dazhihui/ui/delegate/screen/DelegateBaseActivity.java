package com.android.dazhihui.ui.delegate.screen;

import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Base of the trade screens, with their message helpers.
 */
public class DelegateBaseActivity extends BaseActivity {
    private final List<Hashtable<String, String>> rows = new ArrayList<Hashtable<String, String>>();

    public void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showMessage(String text) {
        showMessage(text, false);
    }

    /**
     * 提示框，finishOnConfirm为true时确定后关闭界面
     */
    public void showMessage(String text, boolean finishOnConfirm) {
        showDialog("提示", text, "确定", null, !finishOnConfirm ? null : new ConfirmDialog.DialogCallback() {
            @Override
            public void onClick() {
                finish();
            }
        }, null, null);
    }

    public void showDialog(String title, String message, String positiveText, String negativeText,
            ConfirmDialog.DialogCallback onPositive, ConfirmDialog.DialogCallback onNegative,
            ConfirmDialog.DialogCallback onCancel) {
        showConfirmDialog(this, title, message, positiveText, negativeText, onPositive, onNegative, onCancel);
    }

    /**
     * 保存结果集每一行的全部字段，位置为pageStart+i；从0开始时清空
     */
    public void saveResult(QueryResult result, int pageStart) {
        if (pageStart == 0) {
            rows.clear();
        }
        for (int i = 0; i < result.getRowCount(); i++) {
            while (rows.size() <= pageStart + i) {
                rows.add(null);
            }
            rows.set(pageStart + i, new Hashtable<String, String>(result.getRow(i)));
        }
    }

    public Hashtable<String, String> getRowData(int index) {
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }
}
