/*
 * Holds static login values that other code reads and writes, fallback account types kept as two
 * parallel arrays, and the two verification choices with their ids from string resources. toBytes
 * and toInt turn an int into four little-endian bytes and back.
 */
package com.android.dazhihui.ui.delegate.common;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;

/**
 * The logged-in customer, the login's verification methods and the account types used when the
 * server's list cannot be had.
 */
public class AccountConstants {
    public static String customerName = "";
    public static String assetAccount = "";
    /**
     * Index i of defaultTypeCodes goes with index i of defaultTypeNames, so both arrays must keep
     * the same length and order.
     */
    public static String[] defaultTypeCodes = {"0", "2", "3"};
    public static String[] defaultTypeNames = {"资金账号", "深A股东", "沪A股东"};

    /** 登录时需要验证（验证码或认证口令） */
    public static boolean isVerifyEnabled() {
        return true;
    }

    public static String[] getVerifyNames() {
        return new String[]{"验证码", "认证口令"};
    }

    public static String[] getVerifyIds() {
        // Same order as getVerifyNames, so index 0 of each goes with 验证码 and index 1 with 认证口令.
        return new String[]{DzhApplication.getInstance().getString(R.string.YZM_ID),
                DzhApplication.getInstance().getString(R.string.RZKL_ID)};
    }

    /** 整数的4个字节，低位在前 */
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static int toInt(byte[] bytes) {
        // Reverses toBytes: toBytes(0x01020304) gives {4,3,2,1}, and toInt of that gives
        // 0x01020304 again. Each & 0xFF stops a negative byte from filling the higher bits with
        // ones. Fewer than four bytes throws ArrayIndexOutOfBoundsException.
        return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
    }
}
