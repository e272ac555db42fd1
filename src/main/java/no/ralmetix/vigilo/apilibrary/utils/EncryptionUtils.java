/*
 * Hashing and Base64 helpers. md5 returns a lowercase 32-character hex digest of a string's UTF-8
 * bytes. The Base64 pair wraps Android's codec, encoding without line breaks and decoding with
 * default flags.
 */
package no.ralmetix.vigilo.apilibrary.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncryptionUtils
{

    private static final String ALGORITHM = "MD5";

    public static String md5(String string)
    {
        // Stays null and is returned as null when the MD5 algorithm is unavailable.
        String hash = null;
        try
        {
            MessageDigest mdEnc = MessageDigest.getInstance(ALGORITHM);
            mdEnc.update(string.getBytes(StandardCharsets.UTF_8));

            // Hex digest, left-padded with zeros to 32 characters
            String s = new BigInteger(1, mdEnc.digest()).toString(16);
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints as 31
            // hex digits and one "0" is prepended here.
            while(s.length() < 32)
                s = "0"+s;

            hash = s;

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return hash;
    }

    public static String encodeBase64(byte[] bytes)
    {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);

    }

    public static byte[] decodeBase64(String string)
    {
        return Base64.decode(string, Base64.DEFAULT);
    }


}
