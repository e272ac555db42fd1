/*
 * Static helpers for MD5 hex digests and for Android Base64 encoding and decoding.
 */
package no.ralmetix.vigilo.api.library.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncryptionUtils {
    private static final String ALGORITHM = "MD5";

    /**
     * Returns 32 lowercase hex characters, left-padding with zeros because BigInteger drops
     * leading zero digits; it returns null if MD5 is unavailable. The input bytes come from the
     * platform default charset.
     */
    public static String md5(String input) {
        String result = null;
        try {
            MessageDigest mdEnc = MessageDigest.getInstance(ALGORITHM);
            mdEnc.update(input.getBytes());
            result = new BigInteger(1, mdEnc.digest()).toString(16);

            while (result.length() < 32) {
                result = "0" + result;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * NO_WRAP keeps the output on one line, with no line breaks.
     */
    public static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String input) {
        return Base64.decode(input, Base64.DEFAULT);
    }
}
