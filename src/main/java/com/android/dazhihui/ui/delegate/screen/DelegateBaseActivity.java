package com.android.dazhihui.ui.delegate.screen;

import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;

/**
 * Base of the trade screens, with their message helpers.
 */
public class DelegateBaseActivity extends BaseActivity {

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
}
