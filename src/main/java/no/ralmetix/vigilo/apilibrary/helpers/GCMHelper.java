/*
 * Supplies a Google Cloud Messaging registration id. It reuses the id cached in
 * SecureSharePreferences as long as the app version stored beside it matches the running version.
 * When nothing is cached or the version changed, it registers again with the sender id from
 * resources and caches the new id with the current version.
 */
package no.ralmetix.vigilo.apilibrary.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import no.ralmetix.vigilo.apilibrary.R;
import no.ralmetix.vigilo.apilibrary.extensions.SecureSharePreferences;
import no.ralmetix.vigilo.api.library.utils.DeviceUtils;

public abstract class GCMHelper {

    public static final String APP_VERSION = "AppVersion";

    public static final String REGISTRATION_ID = "registrationId";

    private static String getRegistrationIdFromSharePreferences(Context context) throws PackageManager.NameNotFoundException {
        SecureSharePreferences sharePreferences = new SecureSharePreferences(context);
        String registrationId = sharePreferences.getString(REGISTRATION_ID);

        // A missing id and a version mismatch both yield an empty string, which getRegistrationId
        // reads as the signal to register again.
        if (registrationId == null) {
            registrationId = "";
        } else {
            String registeredVersion = sharePreferences.getString(APP_VERSION);
            String currentVersion = DeviceUtils.getAppVersion(context);

            // A null stored version never equals the current one, so it also forces
            // re-registration.
            if (!currentVersion.equalsIgnoreCase(registeredVersion)) {
                registrationId = "";
            }
        }

        return registrationId;
    }

    private static void storeRegistrationIdToSharePreferences(Context context, String registrationId) throws PackageManager.NameNotFoundException {
        SecureSharePreferences sharePreferences = new SecureSharePreferences(context);
        sharePreferences.put(REGISTRATION_ID, registrationId);
        sharePreferences.put(APP_VERSION, DeviceUtils.getAppVersion(context));
    }

    public static String getRegistrationId(Context context) throws Exception {
        String registrationId = getRegistrationIdFromSharePreferences(context);

        if (registrationId.isEmpty()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            // Any failure from register propagates to the caller before anything is cached.
            registrationId = gcm.register(context.getResources().getString(R.string.gcm_sender_id));
            storeRegistrationIdToSharePreferences(context, registrationId);
        }

        return registrationId;
    }
}
