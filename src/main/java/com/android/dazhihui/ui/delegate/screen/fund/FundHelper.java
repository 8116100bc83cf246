/*
 * Static helpers for the fund screens. They zero-pad small numbers, pull the digits out of a
 * string, shift a yyyyMMdd date by whole days, and look up one column of a string table by
 * another. The two address builders read the shared login state in PhoneConfig and RequestBuilder.
 * Each puts a few values into a small JSON object, Base64-encodes it and appends it to a test or
 * production base chosen by AppConfig.isTestServer(). None of the methods keeps state of its own.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.text.TextUtils;

import com.android.dazhihui.storage.config.PhoneConfig;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.NumberUtils;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FundHelper {
    /**
     * Only values below 10 get one leading zero, so 5 gives "05", and 12 and 123 come back
     * unchanged; longer values are not cut.
     */
    public static String formatTwoDigits(int value) {
        if (value >= 10) {
            return String.valueOf(value);
        }
        return "0" + String.valueOf(value);
    }

    /**
     * Keeps only ASCII digits and joins them, so "a1b2" gives 12. A null string or one with no
     * digits gives 0, and digits past the int range give Integer.MAX_VALUE.
     */
    public static int parseDigits(String str) {
        int i;
        if (str != null) {
            StringBuilder digits = new StringBuilder();
            char[] ch = str.toCharArray();
            for (i = 0; i < ch.length; i++) {
                if (isDigitChar(ch[i])) {
                    digits.append(ch[i]);
                }
            }
            i = NumberUtils.toInt(digits.toString());
        } else {
            i = 0;
        }
        return i;
    }

    public static boolean isDigitChar(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Returns the date that lies the given number of days from day, in the same yyyyMMdd form. Any
     * exception while parsing, such as text that does not fit the pattern, is printed, and the
     * method returns "" instead of a date.
     */
    public static String addDays(String day, int days) {
        String date = "";
        // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
        // into the next year instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date dt = sdf.parse(day);
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(dt);
            // Adding to Calendar.DATE rolls over month and year ends. Negative
            // days go backwards.
            rightNow.add(Calendar.DATE, days);
            return sdf.format(rightNow.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Scans the rows in order and returns the result column of the first row whose match column
     * equals key. With {{"1","A"},{"2","B"}}, match 0 and result 1, key "2" gives "B", and key "3"
     * matches nothing and comes back as "3". A null key matches no row and gives "".
     */
    public static String lookupColumn(String[][] array, String key, int match, int result) {
        for (int i = 0; i < array.length; i++) {
            if (array[i][match].equals(key)) {
                return array[i][result];
            }
        }
        return key == null ? "" : key;
    }

    /**
     * The account is column 2 of the first account row, or "" when there is none. The encoded JSON
     * goes on the end of the test or production base chosen by AppConfig.isTestServer().
     */
    public static String getRiskUrl() {
        String mobileCode ="" ;
        if(PhoneConfig.phoneAccount!=null&&PhoneConfig.phoneAccount.length>0 && !TextUtils.isEmpty(PhoneConfig.phoneAccount[0])){
            mobileCode = PhoneConfig.phoneAccount[0];
        }

        String uniqueId = RequestBuilder.uniqueId;
        String account = "";
        if(PhoneConfig.accountRecords != null&&PhoneConfig.accountRecords.length>0 && !TextUtils.isEmpty(PhoneConfig.accountRecords[0][2])){
            account = PhoneConfig.accountRecords[0][2];
        }
        String json = "{\"accountNo\":\""+account+"\",\"channelCode\":\"CHANNEL_CODE\",\"returnUrl\":\"\"}";
        // NO_WRAP keeps the Base64 text on one line with no trailing newline, so it can end the
        // address as a single query value.
        String base64 = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
        StringBuilder url = new StringBuilder();
        url.append(AppConfig.isTestServer()? "http://203.0.113.11:8888/newService/html/moblieRisk.html?paramData="
                : "https://t.broker.example/newService/html/moblieRisk.html?paramData=");
        url.append(base64);
        return url.toString();
    }
    /**
     * Builds the home page address the same way as getRiskUrl. Its JSON carries the first phone
     * account (or ""), the RequestBuilder unique id and column 2 of the first account row (or "").
     * The base also fixes hideFlag and czqd before params.
     */
    public static String getHomeUrl() {
        String mobileCode ="" ;
        if(PhoneConfig.phoneAccount!=null&&PhoneConfig.phoneAccount.length>0 && !TextUtils.isEmpty(PhoneConfig.phoneAccount[0])){
            mobileCode = PhoneConfig.phoneAccount[0];
        }

        String uniqueId = RequestBuilder.uniqueId;
        String account = "";
        if(PhoneConfig.accountRecords != null&&PhoneConfig.accountRecords.length>0 && !TextUtils.isEmpty(PhoneConfig.accountRecords[0][2])){
            account = PhoneConfig.accountRecords[0][2];
        }
        // The JSON is joined with +, so a null uniqueId shows up as the text null.
        String json = "{\"mobilecode\":\""+mobileCode+"\",\"tztuniqueid\":\""+uniqueId+"\",\"account\":\""+account+"\"}";
        String base64 = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
        StringBuilder url = new StringBuilder();
        url.append(AppConfig.isTestServer()? "http://203.0.113.10:82/web/portal/src/com/homepage.html?hideFlag=6&czqd=CHANNEL_CODE&params="
                : "https://z.broker.example/web/portal/src/com/homepage.html?hideFlag=6&czqd=CHANNEL_CODE&params=");
        url.append(base64);
        return url.toString();
    }
}
