/*
 * Keeps the trade session in static fields (login mode, shareholder accounts, client identity
 * text) and offers the helpers trade screens use to start requests, format fields and choose
 * prices. clientIdentity and clientDetail must be set before getLoginToken is called. exitTrade
 * clears the accounts and mode, then logs out through UserManager, which isLoggedIn and
 * getUserFlag also read. handleTradeRequest stores a jump's extras in TradeJumpManager, then
 * brings back the main screen through ActivityRouter. The price helpers parse with BigDecimal and
 * treat unparsable text as absent rather than throwing.
 */
package com.android.dazhihui.ui.delegate.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.android.dazhihui.app.AppSession;
import com.android.dazhihui.ui.delegate.UserManager;
import com.android.dazhihui.ui.delegate.common.AccountConstants;
import com.android.dazhihui.ui.delegate.data.ActivityRouter;
import com.android.dazhihui.ui.delegate.data.RouteRequest;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.manager.TradeJumpManager;
import com.android.dazhihui.util.AppConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * The trade session's state (login mode, shareholder accounts) and the request and field helpers.
 */
public class RequestBuilder {
    /** 登录方式：0 普通，1 融资融券，2 股票期权 */
    public static int currentMode = 0;
    /** 股东账号：[i][0] 市场类别(1021)，[i][1] 股东账号(1019)，[i][2] "1" 为主账号 */
    public static String[][] accounts;
    /** 客户端标识与客户端信息，交易登录页在首次使用前生成 */
    public static String clientIdentity;
    /**
     * Filled from buildClientDetail; getLoginToken joins it to clientIdentity with ';', and a
     * field still null appears as the text "null".
     */
    public static String clientDetail;
    /** 港股通菜单数据：[i][0] 类别（17 沪港通，21 深港通）；本版本的服务器不下发 */
    public static String[][] menuData;
    /** 本机的唯一标识（网页门户地址中使用） */
    public static String uniqueId = UUID.randomUUID().toString();

    /**
     * A new, empty request; when built, its first field is FUNC set to functionId.
     */
    public static QueryResult create(String functionId) {
        return new QueryResult(functionId);
    }

    /** 密钥交换中的客户端标识：客户端号/系统版本 */
    public static String formatClientId(String clientId) {
        // Example: client "123" on a device whose release is "13" gives "123/13".
        return clientId + "/" + Build.VERSION.RELEASE;
    }

    /** 设备：厂商/型号 */
    public static String buildClientIdentity() {
        return Build.MANUFACTURER + "/" + Build.MODEL;
    }

    /** 系统版本与应用版本 */
    public static String buildClientDetail() {
        // The system release after "Android ", then ';', then the app name and its version
        // separated by a space.
        return "Android " + Build.VERSION.RELEASE + ";" + AppConfig.getAppName() + " "
                + AppConfig.getInstance().getVersion();
    }

    /** 登录令牌（字段1750）：客户端标识和客户端信息 */
    public static String getLoginToken() {
        return clientIdentity + ";" + clientDetail;
    }

    /**
     * 打开手机号登录界面（交易登录前须先登录手机号）
     */
    public static void startMobileLogin(Activity from) {
        Context context = from != null ? from : AppSession.getInstance().getContext();
        Intent intent = new Intent(context, MobileLogin.class);
        // A non-Activity context can only start an Activity with FLAG_ACTIVITY_NEW_TASK; without
        // it the start throws.
        if (from == null) {
            // 尚无界面在前台（交易页在界面恢复前创建）
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 退出交易：清空股东账号和登录方式，登出当前用户
     */
    public static void exitTrade() {
        // Cleared before logout, after which hasShareholderAccount is false and currentMode is
        // back to normal.
        accounts = null;
        currentMode = 0;
        UserManager.getInstance().logout();
    }

    /** 资金账号（登录应答的1017） */
    public static String getFundAccount() {
        // Shares AccountConstants.assetAccount, so it stays empty until login code sets that
        // field.
        return AccountConstants.assetAccount;
    }

    /** 崩溃日志中的用户标识：已登录时为资金账号 */
    public static String getUserFlag() {
        // Empty when no user is logged in, even if assetAccount still holds a value from before.
        return isLoggedIn() ? getFundAccount() : "";
    }

    /** Intent中带有交易跳转（"gotoFlag"） */
    public static boolean hasTradeRequest(Bundle extras) {
        // Only whether gotoFlag is present counts, so an empty gotoFlag still counts as a request.
        return extras != null && extras.getString("gotoFlag") != null;
    }

    /**
     * 交易跳转：参数交给交易登录页，并切到交易页
     */
    public static void handleTradeRequest(Activity activity, Bundle extras) {
        // The extras must not be null, so call hasTradeRequest first; all three values are stored
        // before the screen change so the trade login page can read them afterwards.
        TradeJumpManager.getInstance().setPendingBundle(extras);
        TradeJumpManager.getInstance().setGotoFlag(extras.getString("gotoFlag"));
        TradeJumpManager.getInstance().setDynaMenu(extras.getString("DynaMenu"));
        Intent intent = new Intent().putExtra("TAB_ID", 0x40000000);
        // The router points this Intent at the launcher screen with CLEAR_TOP and SINGLE_TOP, so
        // the running main screen receives TAB_ID instead of a second one starting.
        activity.startActivity(ActivityRouter.route(new RouteRequest(activity, intent, RouteRequest.KIND_TAB)));
    }

    public static boolean isLoggedIn() {
        return UserManager.getInstance().getCurrentUser() != null;
    }

    /**
     * 字段的显示格式：买卖标志显示为文字，其余原样
     */
    public static String formatValue(String field, String value) {
        if ("1026".equals(field)) {
            // Only field 1026 is mapped: "0" gives 买入, "1" gives 卖出, and any other value, null
            // included, comes back unchanged.
            return "0".equals(value) ? "买入" : "1".equals(value) ? "卖出" : value;
        }
        return value;
    }

    /**
     * 市场/账号类别(1021)的名称，未知类别原样返回
     */
    public static String getAccountTypeName(String typeCode) {
        // A null typeCode throws NullPointerException in a string switch; "9" and "10" share one
        // name, and an unlisted code such as "0" returns "0".
        switch (typeCode) {
            case "2":
                return "深A";
            case "3":
                return "沪A";
            case "4":
                return "深B";
            case "5":
                return "沪B";
            case "9":
            case "10":
                return "三板";
            case "17":
                return "沪港通";
            case "21":
                return "深港通";
            default:
                return typeCode;
        }
    }

    /** 今天加offsetDays天，yyyyMMdd */
    public static String getOffsetDate(int offsetDays) {
        // Calendar.add carries into months and years, so -1 on a month's first day gives the
        // previous month's last day, in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime());
    }

    /** 币种名称转为1028的代码 */
    public static String getCurrencyCode(String currencyName) {
        // 美元 gives "1", 港币 "2", and any other name, null included, "0".
        if ("美元".equals(currencyName)) {
            return "1";
        }
        return "港币".equals(currencyName) ? "2" : "0";
    }

    /**
     * 港股通开通的第index步：{资金账号, 步骤}；从0开始，每通过一次知识评测进一步
     */
    public static String[] buildAccountRequest(String fundAccount, int index) {
        // Only packs the two values: account "A" at index 2 gives {"A", "2"}.
        return new String[]{fundAccount, String.valueOf(index)};
    }

    public static boolean hasShareholderAccount() {
        // A non-null but empty array also counts as having no account.
        return accounts != null && accounts.length > 0;
    }

    /** 价格保留decimals位小数；非数字原样返回，null为"" */
    public static String formatPrice(String price, int decimals) {
        BigDecimal value = toDecimal(price);
        // Example: ("10.125", 2) gives "10.13" with HALF_UP, ("abc", 2) gives "abc", and null
        // gives "".
        return value == null ? (price == null ? "" : price)
                : value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** 去掉价格末尾的0 */
    public static String normalizePrice(String price) {
        BigDecimal value = toDecimal(price);
        // "1.2300" gives "1.23" and "100.0" gives "100", since toPlainString avoids the "1E+2"
        // form; null or non-numeric text is returned as is.
        return value == null ? price : value.stripTrailingZeros().toPlainString();
    }

    /**
     * 默认委托价：买入取卖一价，卖出取买一价；无有效价时取最新价，再取昨收
     */
    public static String getDefaultPrice(String operation, String buyPrice, String sellPrice, String latest,
            String prevClose) {
        // Candidates in order: the opposite side's best price, then latest, then prevClose. The
        // first that parses and is above zero is returned as given, untrimmed. Any operation other
        // than 买入 uses buyPrice. Example: 买入 with sellPrice "0" and latest "5.2" returns "5.2"; if
        // all three fail the result is "".
        for (String price : new String[]{"买入".equals(operation) ? sellPrice : buyPrice, latest, prevClose}) {
            BigDecimal value = toDecimal(price);
            if (value != null && value.signum() > 0) {
                return price;
            }
        }
        return "";
    }

    /** 由2940的买一价(price1)和卖一价(price2)取默认委托价，规则同getDefaultPrice */
    public static String getQuotePrice(String operation, String price1, String price2, String latest,
            String prevClose) {
        // price1 becomes getDefaultPrice's buyPrice and price2 its sellPrice, so a buy takes
        // price2 first.
        return getDefaultPrice(operation, price1, price2, latest, prevClose);
    }

    private static BigDecimal toDecimal(String text) {
        try {
            // trim lets " 1.5 " parse. Null throws NullPointerException inside the try, which is
            // caught with NumberFormatException as a RuntimeException, so null gives null like any
            // other bad text.
            return new BigDecimal(text.trim());
        } catch (RuntimeException exception) {
            return null;
        }
    }
}
