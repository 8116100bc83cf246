/*
 * Account field that keeps the real text in realContent and a masked copy in hiddenContent, and in
 * hidden mode shows the mask whenever the field lacks focus. Writes made by the widget go through
 * setContent and showText, which raise settingText so the TextWatcher ignores them; typing updates
 * both copies and reaches the text listener. Saved accounts come from setData and are picked from
 * a PopupWindow list, whose rows can also show a delete icon that reports to OnImageClickListener.
 * Touch and focus events are passed on to the widget's own listener interfaces.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 账号输入框：可从已保存账号中选择（可删除），保护模式下显示部分隐藏的账号。
 */
public class DropDownEditTextView2 extends LinearLayout {

    private EditText editText;
    private ArrayList<String> dataList;
    private boolean canDelItem;
    private boolean hiddenPartContent;
    /**
     * Both start as empty strings, not null, because setContent and hide call methods on them.
     */
    private String realContent = "";
    private String hiddenContent = "";
    /** true while the widget itself sets the text */
    private boolean settingText;
    private PopupWindow popup;

    private OnTouchListener touchListener;
    private OnFocusChangeListener focusChangeListener;
    private OnTextChangedListener textChangedListener;
    private OnItemChangeListener itemChangeListener;
    private OnItemClickedListener itemClickedListener;
    private OnImageClickListener imageClickListener;

    public DropDownEditTextView2(Context context) {
        this(context, null);
    }

    public DropDownEditTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.drop_down_edit_text_view, this);
        editText = (EditText) findViewById(R.id.drop_down_edit_text_view_edit);
        findViewById(R.id.drop_down_edit_text_view_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no listener the touch is left to the EditText. With a listener, the
                // listener sees the touch and true is returned, so the EditText's own touch
                // handling does not run.
                if (touchListener == null) {
                    return false;
                }
                touchListener.onTouch(v, event);
                return true;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 保护模式下编辑时显示真实账号，离开后再隐藏
                if (hiddenPartContent) {
                    // Gaining focus shows the real text for editing, and losing focus shows the
                    // mask again; showText keeps this swap from counting as typing.
                    showText(hasFocus ? realContent : hiddenContent);
                }
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Skips the widget's own writes and any text equal to a copy already held; for
                // example, in hidden mode, restoring "ab******ij" on blur leaves realContent
                // unchanged. Only genuine edits reach the assignment below.
                if (settingText || text.equals(realContent)
                        || (hiddenPartContent && text.equals(hiddenContent))) {
                    return;
                }
                realContent = text;
                // The mask is recomputed on every edit so the two copies stay in step.
                hiddenContent = hide(text);
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public EditText getMEditText() {
        return editText;
    }

    public String getmRealContent() {
        return realContent;
    }

    public String getmHiddenContent() {
        return hiddenContent;
    }

    public void setHiddenPartContentFlag(boolean hide) {
        // Only stores the flag; refreshContent redraws the field in the new mode.
        hiddenPartContent = hide;
    }

    /** 按当前模式重新显示账号 */
    public void refreshContent() {
        hiddenContent = hide(realContent);
        // Unlike setContent, this ignores focus: in hidden mode the mask is shown even while the
        // field is focused.
        showText(hiddenPartContent ? hiddenContent : realContent);
    }

    public void setData(ArrayList<String> items, int selected, boolean notify) {
        dataList = items;
        // A null list or an out-of-range index clears the field, and the item-change listener is
        // not called.
        if (items == null || selected < 0 || selected >= items.size()) {
            setContent("");
            return;
        }
        String item = items.get(selected);
        // setContent runs before the listener, so realContent is already set when the listener is
        // called.
        setContent(item);
        if (notify && itemChangeListener != null) {
            itemChangeListener.onItemChange(item, selected);
        }
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }

    /** 列表项是否显示删除按钮 */
    public void setCanDelItem(boolean canDelItem) {
        this.canDelItem = canDelItem;
    }

    public void clearContent() {
        setContent("");
    }

    public void setMyOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    public void setMyOnFocusChangeListener(OnFocusChangeListener l) {
        focusChangeListener = l;
    }

    public void setAddTextChangedListener(OnTextChangedListener l) {
        textChangedListener = l;
    }

    public void setOnItemChangeListener(OnItemChangeListener l) {
        itemChangeListener = l;
    }

    public void setMyOnItemClickedListener(OnItemClickedListener l) {
        itemClickedListener = l;
    }

    public void setOnListItemImageClickListener(OnImageClickListener l) {
        imageClickListener = l;
    }

    private void setContent(String content) {
        // The old length is read before realContent is replaced so it can be reported as before;
        // for example, going from "12345" to "" reports onTextChanged("", 0, 5, 0).
        int before = realContent.length();
        // The text listener fires only on an actual change, so setting the same account again is
        // silent.
        boolean changed = !content.equals(realContent);
        realContent = content;
        hiddenContent = hide(content);
        // The mask is shown only in hidden mode while the field is unfocused, matching the rule in
        // the focus listener.
        showText(hiddenPartContent && !editText.hasFocus() ? hiddenContent : realContent);
        if (changed && textChangedListener != null) {
            textChangedListener.onTextChanged(content, 0, before, content.length());
        }
    }

    private void showText(String text) {
        // settingText brackets setText because the TextWatcher runs synchronously inside setText,
        // so it sees the flag and skips this write.
        settingText = true;
        editText.setText(text);
        editText.setSelection(text.length());
        settingText = false;
    }

    /** 只留首尾各至多两位，中间用*代替 */
    private static String hide(String text) {
        int n = text.length();
        // keep is at most 2 and at most a third of the length: 10 characters give keep 2 and
        // "ab******ij", 5 give keep 1 and "a***e", 2 give keep 0 and "**", and an empty string
        // stays empty.
        int keep = Math.min(2, n / 3);
        StringBuilder sb = new StringBuilder(text.substring(0, keep));
        for (int i = keep; i < n - keep; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(n - keep)).toString();
    }

    private void showList() {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        ListView listView = new ListView(getContext());
        // Layout resource 0 is never used, because getView inflates its own row layout.
        listView.setAdapter(new ArrayAdapter<String>(getContext(), 0, dataList) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Rows are reused, so the text, the delete icon's visibility and both click
                    // listeners are set on every call, not only when a row is inflated.
                    convertView = inflate(getContext(), R.layout.drop_down_edit_text_view2_item, null);
                }
                final String item = getItem(position);
                ((TextView) convertView.findViewById(R.id.drop_down_edit_text_view2_item_text)).setText(item);
                View delete = convertView.findViewById(R.id.drop_down_edit_text_view2_item_delete);
                delete.setVisibility(canDelItem ? View.VISIBLE : View.GONE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete icon only closes the popup and reports the item; this widget
                        // does not remove the item from dataList.
                        popup.dismiss();
                        if (imageClickListener != null) {
                            imageClickListener.onImageClick(item);
                        }
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        // Selecting goes through setData, so the item-change listener fires, and
                        // the text listener too if the text changed, before itemClickedListener is
                        // called.
                        setData(dataList, position, true);
                        if (itemClickedListener != null) {
                            itemClickedListener.onItemClicked();
                        }
                    }
                });
                return convertView;
            }
        });
        // The popup is set up as in DropDownEditTextView: a new focusable popup, as wide as this
        // widget, opened below it.
        popup = new PopupWindow(listView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.drop_down_edit_text_view_list_bg));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(this);
    }

    public interface OnTouchListener {
        void onTouch(View v, MotionEvent e);
    }

    public interface OnFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    /**
     * Called for typed edits and for changes made by setContent; the latter report start 0 with
     * the old and new lengths.
     */
    public interface OnTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface OnItemChangeListener {
        void onItemChange(String item, int position);
    }

    public interface OnItemClickedListener {
        void onItemClicked();
    }

    public interface OnImageClickListener {
        void onImageClick(String item);
    }
}
