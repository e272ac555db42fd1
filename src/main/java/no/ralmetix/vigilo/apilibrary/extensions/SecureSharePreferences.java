/*
 * Wraps a private SharedPreferences file. put encrypts each string and stores it as Base64, and
 * getString reverses those steps. The constructor derives the key and IV once and keeps them in
 * fields, and both directions reuse them through crypt. Values written by put can therefore only
 * be read back through getString with the same key material.
 */
package no.ralmetix.vigilo.apilibrary.extensions;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import no.ralmetix.vigilo.apilibrary.exceptions.SecureSharePreferencesException;
import no.ralmetix.vigilo.apilibrary.utils.Constants;
import no.ralmetix.vigilo.apilibrary.utils.EncryptionUtils;

/**
 * Stores string values AES-encrypted, as Base64, in the private preferences file
 * Constants.SHARE_PREFERENCES_NAME. The key is the SHA-256 of Constants.SECURE_KEY and the IV the
 * first 16 bytes of Constants.PARAMETER_SPEC_STRING. Any crypto failure is thrown as
 * SecureSharePreferencesException.
 */
public final class SecureSharePreferences {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName(Constants.UTF_8);

    private final SharedPreferences preferences;
    private final SecretKeySpec secretKey;
    private final IvParameterSpec parameterSpec;

    public SecureSharePreferences(Context context) {
        preferences = context.getSharedPreferences(Constants.SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        try {
            // SHA-256 always gives 32 bytes, an AES-256 key length, whatever the length of the
            // source string.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(Constants.SECURE_KEY.getBytes(UTF_8));
            secretKey = new SecretKeySpec(key, "AES");
            // copyOf pads or cuts the bytes to exactly 16, the AES block size that a CBC IV must
            // have.
            parameterSpec = new IvParameterSpec(Arrays.copyOf(Constants.PARAMETER_SPEC_STRING.getBytes(UTF_8), 16));
        } catch (Exception e) {
            throw new SecureSharePreferencesException(e);
        }
    }

    public void put(String key, String value) {
        // Encrypts first and then Base64-encodes, because preferences hold text and ciphertext is
        // arbitrary bytes. A null value fails at getBytes before anything is stored.
        preferences.edit().putString(key, EncryptionUtils.encodeBase64(crypt(Cipher.ENCRYPT_MODE, value.getBytes(UTF_8)))).apply();
    }

    /**
     * Returns the stored value decrypted, or null when nothing is stored under the key.
     */
    public String getString(String key) {
        String stored = preferences.getString(key, null);
        // Base64-decodes, decrypts, then decodes the bytes as UTF-8, the reverse of put. A stored
        // value that fails to decrypt ends in SecureSharePreferencesException.
        return stored == null ? null : new String(crypt(Cipher.DECRYPT_MODE, EncryptionUtils.decodeBase64(stored)), UTF_8);
    }

    private byte[] crypt(int mode, byte[] input) {
        try {
            // A new Cipher is made on every call, because a Cipher instance keeps state between
            // init and doFinal.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, secretKey, parameterSpec);
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new SecureSharePreferencesException(e);
        }
    }
}
