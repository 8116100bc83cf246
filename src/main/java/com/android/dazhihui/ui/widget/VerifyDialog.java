/*
 * A DialogFragment whose texts and callbacks are stored through setters before show, then read
 * once when onCreateDialog inflates the layout and wires the three buttons through setupButton.
 * The input field and the resend button are only looked up in onCreateDialog, so getInput and
 * setButtonStyle may be called only after the dialog has been created. No button dismisses the
 * dialog; closing it is left to the callbacks.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * 短信验证码框：标题、说明、验证码输入框、发送按钮，以及确认、取消按钮。
 * 按钮只执行回调，对话框由调用方关闭。
 */
public class VerifyDialog extends DialogFragment {

    private String title;
    private String message;
    private String confirmText;
    private String cancelText;
    private ButtonCallback resendCallback;
    private ButtonCallback confirmCallback;
    private ButtonCallback cancelCallback;
    private EditText inputView;
    private TextView resendButton;

    public VerifyDialog() {
    }

    public void show(Activity activity) {
        // The activity must be a support FragmentActivity or the cast throws a ClassCastException;
        // every instance is shown under the same fixed tag.
        show(((FragmentActivity) activity).getSupportFragmentManager(), "VerifyDialog");
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResendListener(ButtonCallback callback) {
        resendCallback = callback;
    }

    /**
     * A null text keeps the label from the layout, because setupButton only replaces non-null
     * text.
     */
    public void setConfirmListener(String text, ButtonCallback callback) {
        confirmText = text;
        confirmCallback = callback;
    }

    public void setCancelListener(String text, ButtonCallback callback) {
        cancelText = text;
        cancelCallback = callback;
    }

    public String getInput() {
        // The field is assigned in onCreateDialog, so this must run after the dialog has been
        // created.
        return inputView.getText().toString();
    }

    /** 倒计时期间改变发送按钮的背景、文字颜色、可用状态和文字 */
    public void setButtonStyle(int backgroundRes, int textColor, boolean enabled, String text) {
        resendButton.setBackgroundResource(backgroundRes);
        resendButton.setTextColor(textColor);
        resendButton.setEnabled(enabled);
        resendButton.setText(text);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.verify_dialog, null);
        ((TextView) root.findViewById(R.id.verify_dialog_title)).setText(title);
        ((TextView) root.findViewById(R.id.verify_dialog_message)).setText(message);
        inputView = (EditText) root.findViewById(R.id.verify_dialog_input);
        resendButton = (TextView) root.findViewById(R.id.verify_dialog_resend);
        // The resend button always gets null text so its label comes from the layout until
        // setButtonStyle replaces it during a countdown.
        setupButton(resendButton, null, resendCallback);
        setupButton((TextView) root.findViewById(R.id.verify_dialog_confirm), confirmText, confirmCallback);
        setupButton((TextView) root.findViewById(R.id.verify_dialog_cancel), cancelText, cancelCallback);
        dialog.setContentView(root);
        // The transparent window background lets only the layout's own background show around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /** text 为 null 时保留布局中的文字 */
    private void setupButton(TextView button, String text, final ButtonCallback callback) {
        if (text != null) {
            button.setText(text);
        }
        // The callback is captured when the dialog is built, so a listener set after
        // onCreateDialog does not reach an existing button, and a null callback makes the click do
        // nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCallback();
                }
            }
        });
    }

    public interface ButtonCallback {
        void onCallback();
    }
}
