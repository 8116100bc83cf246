/*
 * Settings screen that shows only its title string through showTextPage, with no body text, and
 * declares the SettingsObserver callback used for recoloring.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * 系统设置界面。
 */
public class SystemSetingScreen extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        showTextPage(getString(R.string.system_seting_title), null);
    }

    /**
     * 设置改了主题后，通知观察者重新着色
     */
    public interface SettingsObserver {
        void refreshColors();
    }
}
