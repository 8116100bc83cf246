package com.android.dazhihui.ui.delegate.data;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.dazhihui.ui.screen.BrowserActivity;

/**
 * A menu entry defined by the server: "name\u0002url" (the same separator as the login's jump
 * notice); it opens as a web page.
 */
public class DynaMenuItem {
    private final String name;
    private final String url;

    public DynaMenuItem(String menu) {
        String[] parts = menu.split("\u0002", -1);
        name = parts[0];
        url = parts.length > 1 ? parts[1] : "";
    }

    /**
     * 打开菜单项，没有链接时返回false
     */
    public static boolean open(Activity from, DynaMenuItem item) {
        if (TextUtils.isEmpty(item.url)) {
            return false;
        }
        Intent intent = new Intent(from, BrowserActivity.class);
        intent.putExtra("nexturl", item.url);
        intent.putExtra("names", item.name);
        from.startActivity(intent);
        return true;
    }
}
