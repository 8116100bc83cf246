/*
 * Renames the code and name columns of option tables in place.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

/**
 * Column helpers of the stock-option tables.
 */
public class StockOptionsHelper {

    /**
     * 期权表格：代码、名称列改为合约代码(2285)、合约名称(2286)
     */
    public static void adjustHeaders(String[] names, String[] codes) {
        // codes and names are parallel arrays: code 1036 becomes 2285 and 1037 becomes 2286, each
        // with a new name, and all other entries stay untouched.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals("1036")) {
                names[i] = "合约代码";
                codes[i] = "2285";
            } else if (codes[i].equals("1037")) {
                names[i] = "合约名称";
                codes[i] = "2286";
            }
        }
    }
}
