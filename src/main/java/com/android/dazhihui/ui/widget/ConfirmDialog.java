/*
 * Confirmation dialog built as a support DialogFragment. The setters only store fields, and
 * onCreateDialog builds the view from them, so everything except the positive button's text and
 * color must be set before show. A button appears only when its text is non-null, and the divider
 * between the buttons only when both do. The back key and outside touches go to onCancel instead
 * of the button callbacks.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * 确认框：标题、内容（文字或自定义视图）和最多两个按钮。
 * 按下按钮先执行其回调，再关闭对话框，除非回调中调用了 setKeepShowing(true)。
 */
public class ConfirmDialog extends DialogFragment {

    private String title;
    private String message;
    private View contentView;
    private String positiveText;
    private String negativeText;
    private DialogCallback positiveCallback;
    private DialogCallback negativeCallback;
    private DialogCallback cancelCallback;
    /**
     * 0 means unset, which keeps the layout's own color.
     */
    private int positiveTextColor;
    private boolean keepShowing;
    /**
     * Kept after onCreateDialog so that setPositiveText and setPositiveTextColor can update a
     * dialog already on screen; before that it is null and those setters only store the value.
     */
    private TextView positiveButton;

    /**
     * Public no-argument constructor, which the fragment framework uses to recreate the fragment.
     */
    public ConfirmDialog() {
    }

    // Also when the screen is left (stopped or gone) just before: the dialog shows on its return.
    public void show(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, "ConfirmDialog")
                .commitAllowingStateLoss();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** 自定义内容，代替文字内容 */
    public void setContentView(View view) {
        this.contentView = view;
    }

    /** 右侧确认按钮；回调为 null 时只关闭对话框 */
    public void setPositiveButton(String text, DialogCallback callback) {
        positiveText = text;
        positiveCallback = callback;
    }

    /** 左侧取消按钮；回调为 null 时只关闭对话框 */
    public void setNegativeButton(String text, DialogCallback callback) {
        negativeText = text;
        negativeCallback = callback;
    }

    public void setNegativeButton(DialogCallback callback) {
        setNegativeButton("取消", callback);
    }

    /** 返回键或点外部关闭时执行 */
    public void setOnCancelCallback(DialogCallback callback) {
        cancelCallback = callback;
    }

    /** 在按钮回调中调用：这次按下后不关闭 */
    public void setKeepShowing(boolean keep) {
        keepShowing = keep;
    }

    public void setPositiveText(String text) {
        positiveText = text;
        if (positiveButton != null) {
            positiveButton.setText(text);
        }
    }

    public void setPositiveTextColor(int color) {
        positiveTextColor = color;
        if (positiveButton != null) {
            positiveButton.setTextColor(color);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // FEATURE_NO_TITLE must be requested before setContentView; the title is drawn by the
        // layout instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.confirm_dialog, null);

        TextView titleView = (TextView) root.findViewById(R.id.confirm_dialog_title);
        titleView.setText(title);
        // A null title hides the title view entirely instead of leaving an empty line.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) root.findViewById(R.id.confirm_dialog_message)).setText(message);
        if (contentView != null) {
            FrameLayout body = (FrameLayout) root.findViewById(R.id.confirm_dialog_body);
            // The body's existing children are removed, so the custom view replaces whatever the
            // layout placed there; it fills the width and wraps its height.
            body.removeAllViews();
            body.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        positiveButton = (TextView) root.findViewById(R.id.confirm_dialog_positive);
        setupButton(positiveButton, positiveText, positiveCallback);
        if (positiveTextColor != 0) {
            positiveButton.setTextColor(positiveTextColor);
        }
        setupButton((TextView) root.findViewById(R.id.confirm_dialog_negative), negativeText, negativeCallback);
        root.findViewById(R.id.confirm_dialog_button_line).setVisibility(
                positiveText != null && negativeText != null ? View.VISIBLE : View.GONE);

        dialog.setContentView(root);
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private void setupButton(TextView button, String text, final DialogCallback callback) {
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before every click so that a keepShowing set during an earlier click does
                // not carry over; for example, a callback that validates input and calls
                // setKeepShowing(true) on failure keeps the dialog open for that click only.
                keepShowing = false;
                if (callback != null) {
                    callback.onClick();
                }
                if (!keepShowing) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on the back key or an outside touch; closing through a button calls dismiss, which
        // does not reach onCancel.
        super.onCancel(dialog);
        if (cancelCallback != null) {
            cancelCallback.onClick();
        }
    }

    public interface DialogCallback {
        void onClick();
    }
}
