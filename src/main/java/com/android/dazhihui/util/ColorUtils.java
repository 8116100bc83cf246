/*
 * Turns a numeric string, compared against a base, into a text colour: Color.RED above, the app's
 * dzh_green colour resource below (read through the application singleton), and Color.GRAY
 * otherwise.
 */
package com.android.dazhihui.util;

import android.graphics.Color;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;

public class ColorUtils {

    // Colour of a price against a base (e.g. the previous close): red above, green below, grey
    // when equal or when either is not a number.
    public static int compareColor(String value, String base) {
        try {
            // Double.compare treats "10.5" and "10.50" as equal, which gives 0 and so grey.
            int result = Double.compare(Double.parseDouble(value), Double.parseDouble(base));
            if (result > 0) {
                return Color.RED;
            } else if (result < 0) {
                return DzhApplication.getInstance().getResources().getColor(R.color.dzh_green);
            }
        } catch (NumberFormatException e) {
            // not a number: grey
        }
        return Color.GRAY;
    }
}
