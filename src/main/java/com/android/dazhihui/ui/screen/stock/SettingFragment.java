/*
 * Side menu that lists setting screens. An instance initializer fills the entry list, and
 * onCreateView inflates the layout. refreshContent turns each entry into a clickable row and
 * colours the page for the current theme. onResume compares the theme this page last applied with
 * the app's current theme and, if they differ, notifies the observer.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边菜单（主界面左侧页）：设置项列表，点一项打开对应的设置界面。
 */
public class SettingFragment extends BaseFragment {
    /**
     * Filled once per instance by the initializer below; the order here is the row order on
     * screen.
     */
    private final List<Entry> entries = new ArrayList<Entry>();
    /**
     * Null until setSettingsObserver is called, and while null, theme changes are not reported.
     */
    private SystemSetingScreen.SettingsObserver settingsObserver;
    private View root;
    private LinearLayout list;

    {
        entries.add(new Entry(R.string.select_host_title, SelectHostScreen.class));
        entries.add(new Entry(R.string.SystemSettingMenu_DefaultScreen, SettingDefaultScreen.class));
        entries.add(new Entry(R.string.screct_screen_title, ScrectScreen.class));
    }

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.setting_fragment, container, false);
        list = (LinearLayout) root.findViewById(R.id.setting_fragment_list);
        refreshContent();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从设置界面回来：主题改过就通知主界面
        if (colorEvent != null && colorEvent != AppConfig.getInstance().getColorEvent() && settingsObserver != null) {
            settingsObserver.refreshColors();
        }
    }

    /**
     * 重建设置项列表
     */
    public void refreshContent() {
        // Old rows are cleared first, so repeated calls do not duplicate entries. list must
        // already be inflated, so call this only after onCreateView.
        list.removeAllViews();
        for (final Entry entry : entries) {
            TextView item = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.setting_fragment_item, list, false);
            item.setText(entry.label);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // entry is final, so each listener captures its own row's target.
                    startActivity(new Intent(getActivity(), entry.target));
                }
            });
            list.addView(item);
        }
        updateColors();
    }

    public void setSettingsObserver(SystemSetingScreen.SettingsObserver o) {
        settingsObserver = o;
    }

    /**
     * 按当前主题着色
     */
    public void updateColors() {
        // The theme is recorded before the view check, so colorEvent stays current even when there
        // is no view.
        changeColor(AppConfig.getInstance().getColorEvent());
        if (root == null) {
            return;
        }
        // Any theme other than BLACK (that is, WHITE) gets the light colours.
        boolean black = colorEvent == ColorEvent.BLACK;
        root.setBackgroundResource(black ? R.color.theme_black_market_bg : R.color.theme_white_market_bg);
        int textColor = getResources().getColor(black ? R.color.white : R.color.text_primary);
        ((TextView) root.findViewById(R.id.setting_fragment_title)).setTextColor(textColor);
        // Every child of list is cast to TextView, so only rows inflated from
        // setting_fragment_item may be added to it.
        for (int i = 0; i < list.getChildCount(); i++) {
            ((TextView) list.getChildAt(i)).setTextColor(textColor);
        }
    }

    private static class Entry {
        final int label;
        final Class<?> target;

        Entry(int label, Class<?> target) {
            this.label = label;
            this.target = target;
        }
    }
}
