/*
 * Text helpers for display and parsing: lenient numeric parsing where bad input becomes 0 or "--",
 * number formatting, yyyyMMdd day counts, market-prefixed security codes, and logging whose debug
 * lines depend on AppConfig's debug flag.
 */
package com.android.dazhihui.util;

import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class StringUtils {

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    // Display form of a numeric string: thousands grouping, two decimals when it has decimals
    // ("1234.5" -> "1,234.50", "1000" -> "1,000"); "--" when it is not a number.
    public static String formatNumber(String number) {
        if (number == null) {
            return "--";
        }
        try {
            // BigDecimal keeps the decimal string exact, so HALF_UP turns "2.005" into "2.01",
            // where a double would hold slightly less than 2.005.
            BigDecimal value = new BigDecimal(number.trim());
            // The pattern depends on whether the raw string contains a '.': "1234.567" gives
            // "1,234.57", while "1000" and even "1E3" give "1,000".
            DecimalFormat format = new DecimalFormat(number.indexOf('.') >= 0 ? "#,##0.00" : "#,##0",
                    DecimalFormatSymbols.getInstance(Locale.US));
            format.setRoundingMode(RoundingMode.HALF_UP);
            return format.format(value);
        } catch (NumberFormatException e) {
            return "--";
        }
    }

    // A debug log line, written in debug builds only.
    public static void debug(String tag, String message) {
        if (AppConfig.getInstance().isDebug()) {
            Log.d(tag, message);
        }
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logError(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    // 0 when s is not a number; grouping commas (as formatNumber writes them) are allowed.
    public static float parseFloat(String s) {
        // The float cast keeps only about seven significant digits.
        return (float) toDouble(s);
    }

    // Compares two numeric strings (e.g. dates yyyyMMdd) by value.
    public static int compareNumbers(String a, String b) {
        // Unparseable strings count as 0, so they sort before any positive value.
        return Double.compare(toDouble(a), toDouble(b));
    }

    // Days from the first date to the second (both yyyyMMdd); 0 when one is not a date.
    public static int daysBetween(String fromDate, String toDate) {
        // A new SimpleDateFormat per call, since its instances are not safe to share between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // UTC has no daylight-saving shifts, so every day is exactly 86400000 ms; e.g. 20261101 to
        // 20261110 gives 9, and the reverse gives -9.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return (int) ((format.parse(toDate).getTime() - format.parse(fromDate).getTime()) / 86400000L);
        } catch (ParseException e) {
            return 0;
        }
    }

    // A table cell's text as received; "" for a missing cell.
    public static String formatText(String cell) {
        return cell == null ? "" : cell;
    }

    // The quote code of a security: market prefix + code. Markets (field 1021): 2/4 Shenzhen,
    // 3/5 Shanghai, 9/10 third board, 17/21 HK connect; others by the code's first digit.
    public static String getMarketCode(String code, String marketId) {
        switch (marketId) {
            case "2":
            case "4":
                return "SZ" + code;
            case "3":
            case "5":
                return "SH" + code;
            case "9":
            case "10":
                return "SO" + code;
            case "17":
            case "21":
                return "HK" + code;
            default:
                // Unknown markets fall back on the first digit: "000001" becomes "SZ000001" and
                // "600000" becomes "SH600000".
                return (code.charAt(0) <= '4' ? "SZ" : "SH") + code;
        }
    }

    // "host:port" -> {host, port}
    public static String[] splitAddress(String hostPort) {
        // A string without ':' gives a one-element array.
        return hostPort.split(":");
    }

    // A usage-statistics event (e.g. 1353 = bank transfer button): no statistics server exists,
    // so it goes to the debug log.
    public static void recordEvent(String label, int eventId) {
        debug("Event", eventId + " " + label);
    }

    private static double toDouble(String s) {
        if (s == null) {
            return 0;
        }
        try {
            // Commas are stripped first, so "1,234.50" parses as 1234.5.
            return Double.parseDouble(s.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
