/*
 * Decides whether the start-up tab saved in the "DefaultScreen" preferences applies at this
 * moment, and returns that tab. getSavedTab returns 0 when nothing was saved, so hasSavedTab is
 * the check to make first.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.SharedPreferences;

import com.android.dazhihui.DzhApplication;

import java.util.Calendar;

/**
 * 首页设置（SettingDefaultScreen 保存在 "DefaultScreen" 中）：在设定的时间段内启动时打开设定的标签。
 */
public class TabRestorer {

    private static SharedPreferences preferences() {
        return DzhApplication.getInstance().getSharedPreferences("DefaultScreen", 0);
    }

    /** 保存过首页设置，且现在在其时间段内 */
    public static boolean hasSavedTab() {
        SharedPreferences prefs = preferences();
        if (!prefs.contains("Page_Switch_Tag")) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // Times are compared as minutes since midnight; with no stored window the defaults are
        // 9:00 to 16:00, i.e. 540 to 960, with both ends inclusive, so 16:00 itself still matches.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int begin = prefs.getInt("Begin_Hour_Tag", 9) * 60 + prefs.getInt("Begin_Minute_Tag", 0);
        int end = prefs.getInt("End_Hour_Tag", 16) * 60 + prefs.getInt("End_Minute_Tag", 0);
        return minutes >= begin && minutes <= end;
    }

    /** 设定的标签id */
    public static int getSavedTab() {
        return preferences().getInt("Page_Switch_Tag", 0);
    }
}
