/*
 * Decrypts data with the given key as AES in ECB mode without padding. Any cryptographic failure,
 * such as a key that is not 16, 24 or 32 bytes long, is turned into a null result instead of an
 * exception.
 */
package com.android.dazhihui.ui.delegate.model;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// The key-exchange block cipher of the trade server: one AES block, ECB, no padding.
public class SignUtils {
    // Null when the data is not a whole number of blocks.
    public static byte[] decrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException exception) {
            return null;
        }
    }
}
