/*
 * Advanced settings page that shows the web-check text; tapping the text opens ScrectScreen2. The
 * class also holds currentHost, shared by any screen that reads it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppConfig;

/**
 * 高级设置：打开web校验开关（ScrectScreen2）。currentHost 是正在使用的行情站点。
 */
public class ScrectScreen extends BaseActivity {
    // "host:port"; the first configured host until SelectHostScreen switches
    public static String currentHost = AppConfig.getInstance().getHostList().get(0).address;

    @Override
    protected void init(Bundle savedInstanceState) {
        showTextPage(getString(R.string.screct_screen_title), getString(R.string.screct_screen_web_check));
        // The listener goes on the text view created by showTextPage, so it must be attached after
        // that call.
        findViewById(R.id.trade_text_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScreen(ScrectScreen2.class);
            }
        });
    }
}
