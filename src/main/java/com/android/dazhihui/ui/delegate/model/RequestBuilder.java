package com.android.dazhihui.ui.delegate.model;

import android.os.Build;

import com.android.dazhihui.ui.delegate.UserManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The trade session's state (login mode, shareholder accounts) and the request and field helpers.
 */
public class RequestBuilder {
    /** 登录方式：0 普通，1 融资融券，2 股票期权 */
    public static int currentMode = 0;
    /** 股东账号：[i][0] 市场类别(1021)，[i][1] 股东账号(1019)，[i][2] "1" 为主账号 */
    public static String[][] accounts;

    public static QueryResult create(String functionId) {
        return new QueryResult(functionId);
    }

    /** 密钥交换中的客户端标识：客户端号/系统版本 */
    public static String formatClientId(String clientId) {
        return clientId + "/" + Build.VERSION.RELEASE;
    }

    public static boolean isLoggedIn() {
        return UserManager.getInstance().getCurrentUser() != null;
    }

    /**
     * 字段的显示格式：买卖标志显示为文字，其余原样
     */
    public static String formatValue(String field, String value) {
        if ("1026".equals(field)) {
            return "0".equals(value) ? "买入" : "1".equals(value) ? "卖出" : value;
        }
        return value;
    }

    /** 今天加offsetDays天，yyyyMMdd */
    public static String getOffsetDate(int offsetDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime());
    }

    /** 币种名称转为1028的代码 */
    public static String getCurrencyCode(String currencyName) {
        if ("美元".equals(currencyName)) {
            return "1";
        }
        return "港币".equals(currencyName) ? "2" : "0";
    }
}
