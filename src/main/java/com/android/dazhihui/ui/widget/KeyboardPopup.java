/*
 * Builds an on-screen keyboard of four character rows and a done row inside a non-focusable
 * PopupWindow at the bottom of the host window, and sends each key press to the current target
 * EditText by replacing its selection. The constructor wires each key to type, delete, toggleCase
 * or the callback, and setTarget lets one popup serve several fields. show also scrolls the given
 * ScrollView so the target stays above the keyboard. Letter buttons are kept in a list so the
 * shift key can relabel them. Because type inserts a button's current label, the case shown is the
 * case typed.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自带键盘（数字、字母、删除、完成），显示在屏幕底部，按键输入到目标输入框。
 */
public class KeyboardPopup {

    /**
     * Each string becomes one row with one button per character; the last row also gets the shift
     * key before its letters and the delete key after them.
     */
    private static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm"};

    private final Activity host;
    private final ScrollView scrollView;
    private final PopupWindow popup;
    /**
     * Only letter keys are collected, so digits keep their labels when toggleCase runs.
     */
    private final List<Button> letterKeys = new ArrayList<Button>();
    private Button shiftKey;
    private EditText target;
    private KeyboardCallback callback;
    private boolean upperCase;

    public KeyboardPopup(Activity host, Activity context, EditText target, ScrollView scrollView) {
        this.host = host;
        this.target = target;
        this.scrollView = scrollView;
        // A 3dp gap around the keyboard; at density 2.0 this is (int)(6 + 0.5) = 6 px.
        int gap = dp(context, 3);
        LinearLayout keyboard = new LinearLayout(context);
        keyboard.setOrientation(LinearLayout.VERTICAL);
        keyboard.setBackgroundResource(R.color.keyboard_popup_bg);
        keyboard.setPadding(gap, gap, gap, gap);
        for (int i = 0; i < ROWS.length; i++) {
            LinearLayout row = addRow(keyboard, dp(context, 44));
            // Shift is added before the last row's characters so it sits at the left, and its
            // weight of 1.5 makes it one and a half times as wide as a letter key.
            if (i == ROWS.length - 1) {
                shiftKey = addKey(row, context.getString(R.string.keyboard_popup_upper),
                        R.drawable.keyboard_popup_function_key_bg, 1.5f);
                shiftKey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleCase();
                    }
                });
            }
            for (char c : ROWS[i].toCharArray()) {
                // key is final so the listener reads its label at click time, which reflects any
                // case toggle.
                final Button key = addKey(row, String.valueOf(c), R.drawable.keyboard_popup_key_bg, 1f);
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type(key.getText().toString());
                    }
                });
                if (Character.isLetter(c)) {
                    letterKeys.add(key);
                }
            }
            // Delete is added after the last row's letters, so it sits at the right end.
            if (i == ROWS.length - 1) {
                addKey(row, context.getString(R.string.keyboard_popup_delete),
                        R.drawable.keyboard_popup_function_key_bg, 1.5f)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delete();
                            }
                        });
            }
        }
        // The done key is the only child of its row, so its weight of 1 gives it the full row
        // width.
        Button done = addKey(addRow(keyboard, dp(context, 44)),
                context.getString(R.string.keyboard_popup_done), R.drawable.keyboard_popup_done_key_bg, 1f);
        done.setTextColor(context.getResources().getColor(R.color.theme_accent_text));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, done does nothing.
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
        // 不抢焦点，输入框保持光标
        popup = new PopupWindow(keyboard, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public void show() {
        // showAtLocation is skipped when the popup is already shown, so a repeated show only
        // rechecks the scroll position.
        if (!popup.isShowing()) {
            popup.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
        // Posted so keepTargetVisible runs after the popup content has been laid out and has a
        // real height.
        popup.getContentView().post(new Runnable() {
            @Override
            public void run() {
                keepTargetVisible();
            }
        });
    }

    public void hide() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void setTarget(EditText target) {
        this.target = target;
    }

    /** 光标移到触点x处 */
    public void locateCursor(float x) {
        // Maps x, in the target's own coordinates, to a character offset along the vertical middle
        // of the field and places a collapsed cursor there.
        target.setSelection(target.getOffsetForPosition(x, target.getHeight() / 2f));
    }

    public void setCallback(KeyboardCallback cb) {
        callback = cb;
    }

    private void type(String text) {
        Editable editable = target.getText();
        // The selection ends may come in either order, or be -1 when there is no selection; min
        // and max order them and clamp to 0. For example, a selection of 5..2 becomes start 2 and
        // end 5, and the typed text replaces those three characters.
        int start = Math.max(0, Math.min(target.getSelectionStart(), target.getSelectionEnd()));
        int end = Math.max(0, Math.max(target.getSelectionStart(), target.getSelectionEnd()));
        editable.replace(start, end, text);
    }

    private void delete() {
        Editable editable = target.getText();
        int start = Math.max(0, Math.min(target.getSelectionStart(), target.getSelectionEnd()));
        int end = Math.max(0, Math.max(target.getSelectionStart(), target.getSelectionEnd()));
        // A selected range is removed as a whole; with a bare cursor the one character before it
        // is removed, and at offset 0 nothing happens.
        if (start != end) {
            editable.delete(start, end);
        } else if (start > 0) {
            editable.delete(start - 1, start);
        }
    }

    private void toggleCase() {
        // Each press flips the state and relabels every letter key from its current text, and the
        // shift label then names the case the next press would switch to.
        upperCase = !upperCase;
        for (Button key : letterKeys) {
            String text = key.getText().toString();
            key.setText(upperCase ? text.toUpperCase() : text.toLowerCase());
        }
        shiftKey.setText(upperCase ? R.string.keyboard_popup_lower : R.string.keyboard_popup_upper);
    }

    /** 输入框被键盘挡住时把滚动区域往上滚 */
    private void keepTargetVisible() {
        Rect visible = new Rect();
        host.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        // The popup is anchored at the bottom of the visible frame, so its top lies its own height
        // above visible.bottom.
        int keyboardTop = visible.bottom - popup.getContentView().getHeight();
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        // A positive overlap is how far the target's bottom edge sits below the keyboard top; a
        // target bottom at 1500 and a keyboard top at 1200 scrolls by 300. Zero or less means the
        // target is already visible.
        int overlap = location[1] + target.getHeight() - keyboardTop;
        if (overlap > 0) {
            scrollView.smoothScrollBy(0, overlap);
        }
    }

    private static LinearLayout addRow(LinearLayout keyboard, int height) {
        LinearLayout row = new LinearLayout(keyboard.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        keyboard.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return row;
    }

    private static Button addKey(LinearLayout row, String text, int background, float weight) {
        Button key = new Button(row.getContext());
        key.setText(text);
        // Labels are shown as given, because type inserts the label text and lowercase keys must
        // read as lowercase.
        key.setAllCaps(false);
        key.setPadding(0, 0, 0, 0);
        // Both the TextView and the View minimums are zeroed so weighted keys in a ten-key row can
        // shrink below the default button size.
        key.setMinWidth(0);
        key.setMinimumWidth(0);
        key.setMinHeight(0);
        key.setMinimumHeight(0);
        key.setBackgroundResource(background);
        key.setTextColor(row.getResources().getColor(R.color.keyboard_popup_key_text));
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // A width of 0 with a weight shares the row width among keys in proportion to their
        // weights.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        int gap = dp(row.getContext(), 3);
        lp.setMargins(gap, gap, gap, gap);
        row.addView(key, lp);
        return key;
    }

    private static int dp(Context context, int dp) {
        // 0.5 is added before the cast so the result rounds to the nearest pixel instead of
        // truncating.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface KeyboardCallback {
        void onDone();
    }
}
