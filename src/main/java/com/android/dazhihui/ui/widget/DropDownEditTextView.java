/*
 * Text field with a drop-down list. setData stores the options and selects one; showList opens a
 * PopupWindow under the widget, and picking a row closes it and selects that position. select is
 * the single place that writes the field, the optional destination field and the listener, and any
 * out-of-range position clears instead. When the widget is not editable the field cannot take
 * focus, so a tap on it opens the list just as the arrow does.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 带下拉选择列表的输入框：点箭头（不可编辑时点整个框）弹出选项列表。
 */
public class DropDownEditTextView extends LinearLayout {

    private EditText editText;
    private ArrayList<String> dataList;
    /**
     * -1 means no selection; only select and clearSelection change it, and typing in the field
     * does not.
     */
    private int selectedPosition = -1;
    private boolean editable = true;
    private EditText destEditText;
    private OnItemChangeListener itemChangeListener;
    private PopupWindow popup;

    public DropDownEditTextView(Context context) {
        this(context, null);
    }

    public DropDownEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.drop_down_edit_text_view, this);
        editText = (EditText) findViewById(R.id.drop_down_edit_text_view_edit);
        findViewById(R.id.drop_down_edit_text_view_arrow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editable) {
                    showList();
                }
            }
        });
    }

    /**
     * notify decides whether the item-change listener hears this selection; for example,
     * setData(list, 5, true) with a 3-item list clears the field and calls nobody.
     */
    public void setData(ArrayList<String> items, int selected, boolean notify) {
        dataList = items;
        select(selected, notify);
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /**
     * Returns the field's text, which in editable mode may have been typed rather than chosen from
     * the items.
     */
    public String getCurrentItem() {
        return editText.getText().toString();
    }

    /** 可编辑时也能直接输入；不可编辑时只能从列表选择 */
    public void setEditable(boolean editable) {
        this.editable = editable;
        // Both focus flags follow editable, so a non-editable field cannot gain focus from a
        // touch, and its click goes to the listener that opens the list.
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
    }

    public void clearSelection() {
        selectedPosition = -1;
        editText.setText("");
    }

    /** 选项改变时清空该输入框，并用所选项作提示 */
    public void setDestET(EditText target) {
        destEditText = target;
    }

    public void setOnItemChangeListener(OnItemChangeListener l) {
        itemChangeListener = l;
    }

    private void select(int position, boolean notify) {
        if (dataList == null || position < 0 || position >= dataList.size()) {
            clearSelection();
            return;
        }
        selectedPosition = position;
        String item = dataList.get(position);
        editText.setText(item);
        // The destination field is emptied and given the chosen item as its hint.
        if (destEditText != null) {
            destEditText.setText("");
            destEditText.setHint(item);
        }
        // The listener runs after the text has been set, so it can read getCurrentItem.
        if (notify && itemChangeListener != null) {
            itemChangeListener.onItemChange(item, position);
        }
    }

    private void showList() {
        // Nothing opens for a null or empty list.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                R.layout.drop_down_edit_text_view_item, dataList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed first and the item selected after, so the listener runs
                // with the popup already closed.
                popup.dismiss();
                select(position, true);
            }
        });
        // A new popup is created on every call, as wide as this widget; the true flag makes it
        // focusable, so the back key and outside touches close it.
        popup = new PopupWindow(listView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.drop_down_edit_text_view_list_bg));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(this);
    }

    public interface OnItemChangeListener {
        void onItemChange(String item, int position);
    }
}
