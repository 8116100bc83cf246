/*
 * Builds one equal-width TextView per entry of IDS, using those numbers as view ids, and keeps the
 * checked id to color the tabs. Clicking a tab checks it and notifies the listener, while the
 * refresh id only notifies. check and changeColor both repaint every tab from checkedId and the
 * last ColorEvent.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ColorEvent;

/**
 * 一排可选中的标签：1002 行情、1003 DDE、1004 资金，以及刷新按钮 1001（只通知，不选中）。
 */
public class TabIndicatorLayout extends LinearLayout {

    /**
     * IDS and TITLES are parallel arrays: index i gives the view id and label of tab i.
     */
    private static final int[] IDS = {1002, 1003, 1004, 1001};
    private static final int[] TITLES = {R.string.tab_indicator_layout_quote, R.string.tab_indicator_layout_dde,
            R.string.tab_indicator_layout_money, R.string.tab_indicator_layout_refresh};
    private static final int REFRESH_ID = 1001;

    private TabCheckedListener listener;
    /**
     * -1 matches no tab, so nothing is highlighted until check is called.
     */
    private int checkedId = -1;
    private ColorEvent colorEvent = ColorEvent.WHITE;

    public TabIndicatorLayout(Context context) {
        this(context, null);
    }

    public TabIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());
        for (int i = 0; i < IDS.length; i++) {
            TextView tab = new TextView(context);
            tab.setId(IDS[i]);
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the tab that is already checked does nothing, not even a listener
                    // call.
                    if (v.getId() == checkedId) {
                        return;
                    }
                    // The refresh tab never becomes checked, so the last content tab stays
                    // highlighted and refresh can be pressed again and again.
                    if (v.getId() != REFRESH_ID) {
                        check(v.getId());
                    }
                    if (listener != null) {
                        listener.onTabChecked(v.getId());
                    }
                }
            });
            // A width of 0 with weight 1 splits the row equally among the four tabs.
            addView(tab, new LayoutParams(0, height, 1));
        }
        changeColor(colorEvent);
    }

    public void setOnCheckedChangeListener(TabCheckedListener l) {
        listener = l;
    }

    /** 只改变选中状态，不通知监听者 */
    public void check(int id) {
        checkedId = id;
        changeColor(colorEvent);
    }

    public void changeColor(ColorEvent e) {
        colorEvent = e;
        // Any event other than BLACK uses the white colors.
        boolean black = e == ColorEvent.BLACK;
        int bg = getResources().getColor(black ? R.color.theme_black_bar_bg : R.color.theme_white_bar_bg);
        int text = getResources().getColor(black ? R.color.theme_black_bar_text : R.color.theme_white_bar_text);
        setBackgroundColor(bg);
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean checked = tab.getId() == checkedId;
            // The checked tab uses the accent colors in both themes; the other tabs take the bar
            // background and text color.
            tab.setBackgroundColor(checked ? getResources().getColor(R.color.theme_accent) : bg);
            tab.setTextColor(checked ? getResources().getColor(R.color.theme_accent_text) : text);
        }
    }

    public interface TabCheckedListener {
        void onTabChecked(int id);
    }
}
