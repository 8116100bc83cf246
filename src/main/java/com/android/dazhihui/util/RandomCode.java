/*
 * Makes the login code from one Random per instance.
 */
package com.android.dazhihui.util;

import java.util.Locale;
import java.util.Random;

/**
 * The local captcha of the trade login.
 */
public class RandomCode {
    private final Random random = new Random();

    // Four random digits, e.g. "0427".
    public String generate() {
        // %04d pads with zeros, so 7 becomes "0007".
        return String.format(Locale.US, "%04d", random.nextInt(10000));
    }
}
