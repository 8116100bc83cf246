/*
 * Hashes bytes with MD5 for the trade server's key exchange, always giving 16 bytes for any input
 * length, empty included.
 */
package com.android.dazhihui.ui.delegate.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// The key-exchange digest of the trade server: MD5, 16 bytes.
public class CipherUtils {
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform must provide MD5, so this branch only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(exception);
        }
    }
}
