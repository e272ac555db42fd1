/*
 * Static helpers that gather the device model, Android version, app version and a lasting random
 * device id. Each value is read fresh on every call, from Build, the package manager or a private
 * preferences file.
 */
package no.ralmetix.vigilo.api.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * Describes the device and the app to the server when registering.
 */
public final class DeviceUtils {
    private static final String PREFERENCES_NAME = "VigiloDevicePreferences";
    private static final String DEVICE_ID_KEY = "deviceId";

    /**
     * Manufacturer and model, e.g. "samsung SM-G960F".
     */
    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Android version, e.g. "14".
     */
    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * versionName from the app's manifest.
     */
    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        // Flag 0 asks only for the basic package info, which already includes versionName. The
        // lookup's NameNotFoundException is passed on to the caller.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same until
     * the app's data is cleared. Synchronized so that concurrent first calls agree on one id.
     */
    public static synchronized String getDeviceID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A null default marks the first call, when no id has been stored yet.
        String deviceID = preferences.getString(DEVICE_ID_KEY, null);
        if (deviceID == null) {
            deviceID = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the new id. The next call in the same process therefore sees it.
            preferences.edit().putString(DEVICE_ID_KEY, deviceID).apply();
        }
        return deviceID;
    }
}
