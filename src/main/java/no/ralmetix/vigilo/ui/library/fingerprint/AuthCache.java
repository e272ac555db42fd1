/*
 * Stores whether fingerprint login should be used as one boolean in a private SharedPreferences
 * file. Every method opens that file through the same helper and then reads or writes the single
 * key, or clears the whole file. Writes go through commit, so callers get a success flag once the
 * change is stored. hasSetFingerprintPreference tells an unset choice apart from an explicit
 * false, which getUseFingerprint cannot do because it defaults to false.
 */
package no.ralmetix.vigilo.ui.library.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Map;

public class AuthCache {
    private static final String SHARED_PREFERENCES_FINGERPRINT_NAME = "fingerprint_cache";
    private static final String KEY_USE_FINGERPRINT = "should_use_fingerprint";

    public static boolean hasSetFingerprintPreference(Context context) {
        SharedPreferences sp = getSharedPreferences(context, SHARED_PREFERENCES_FINGERPRINT_NAME);
        return sp.contains(KEY_USE_FINGERPRINT);
    }

    public static boolean getUseFingerprint(Context context) {
        SharedPreferences sp = getSharedPreferences(context, SHARED_PREFERENCES_FINGERPRINT_NAME);
        return sp.getBoolean(KEY_USE_FINGERPRINT, false);
    }

    /**
     * Checks every entry in the file and stops at the first true value, so an empty or all-false
     * file gives false.
     */
    public static boolean isFingerprintInUse(Context context) {
        boolean inUse = false;
        Map<String, ?> entries = getSharedPreferences(context, SHARED_PREFERENCES_FINGERPRINT_NAME).getAll();
        Collection<String> keys = entries.keySet();
        for (String key : keys) {
            if ((Boolean) entries.get(key)) {
                inUse = true;
                break;
            }
        }
        return inUse;
    }

    public static boolean setUseFingerprint(Context context, boolean useFingerprint) {
        SharedPreferences.Editor editor = getSharedPreferences(context, SHARED_PREFERENCES_FINGERPRINT_NAME).edit();
        editor.putBoolean(KEY_USE_FINGERPRINT, useFingerprint);
        // commit writes synchronously and returns false if the write failed.
        return editor.commit();
    }

    public static boolean clearAll(Context context) {
        return clear(context, SHARED_PREFERENCES_FINGERPRINT_NAME);
    }

    private static boolean clear(Context context, String fingerprintRepo) {
        SharedPreferences sp = getSharedPreferences(context, fingerprintRepo);
        return sp.edit().clear().commit();
    }

    private static SharedPreferences getSharedPreferences(Context context, String fingerprintRepo) {
        return context.getSharedPreferences(fingerprintRepo, Context.MODE_PRIVATE);
    }

}
