/*
 * Persists login state, device-registration data, unread push counters and two retry flags in one
 * private SharedPreferences file, and loads the login state back into the API manager. storeData
 * copies the server name and private key out of VigiloAPIManager, and loadStoredData later passes
 * them back through configureManager, so the manager must hold them when storeData runs. Push
 * counters are keyed by each PushSettingType's toString(); storePushCounters adds to them and
 * deletePushCounter resets one per menu entry. Every write uses apply(), which updates memory at
 * once and writes to disk in the background.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.PushCounter;
import no.ralmetix.vigilo.api.library.models.enums.PushSettingType;
import no.ralmetix.vigilo.api.library.utils.DeviceUtils;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.extensions.VigiloUIListener;
import no.ralmetix.vigilo.ui.library.extensions.VigiloUILogger;
import no.ralmetix.vigilo.ui.library.models.enums.MenuSelectionType;

public class PreferencesHelper {
    private static final String TAG = "PreferencesHelper";

    /**
     * Name of the single preferences file every method here reads and writes; changing it leaves
     * all earlier stored values unreachable.
     */
    private static final String PREFERENCES_NAME = "no.ralmetix.vigilo.skole.PREFERENCES";

    /**
     * Saves the passcode together with the server and private key the API manager holds at call
     * time, so it belongs after the manager is configured; whatever the manager holds then is what
     * gets saved.
     */
    public static void storeData(Context context, int passcode){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("passcode", passcode);
        editor.putString("server", VigiloAPIManager.INSTANCE.getServerName());
        editor.putString("privateKey", VigiloAPIManager.INSTANCE.getPrivateKey());
        editor.apply();
    }

    /**
     * Rebuilds the API manager's configuration from storage, with a new listener and logger given
     * the application context rather than the passed one. Before any storeData, or after
     * deleteStoredData, the server and key passed on are empty strings. Debug mode comes from the
     * should_debug boolean resource.
     */
    public static void loadStoredData(Context context){
        VigiloUIListener listener = new VigiloUIListener();
        VigiloUILogger logger = new VigiloUILogger();
        listener.setContext(context.getApplicationContext());
        logger.setContext(context.getApplicationContext());

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        VigiloAPIManager.INSTANCE.configureManager(
                context.getApplicationContext(),
                settings.getString("server", ""),
                settings.getString("privateKey", ""),
                listener,
                logger,
                context.getResources().getBoolean(R.bool.should_debug));
    }

    /**
     * Overwrites rather than removes the login values: passcode becomes -1, the same default
     * storedPasscode returns when nothing was ever saved, so -1 means no passcode either way.
     * Registration id, push counters and retry flags are left as they are.
     */
    public static void deleteStoredData(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("passcode", -1);
        editor.putString("server", "");
        editor.putString("privateKey", "");
        editor.apply();
    }

    public static int storedPasscode(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return settings.getInt("passcode", -1);
    }

    /**
     * Saves the id with the current app version, which getRegistrationId checks later; if the
     * version lookup throws NameNotFoundException, apply is never reached and nothing is saved.
     */
    public static void storeRegistrationId(Context context, String registrationId) throws PackageManager.NameNotFoundException {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("registrationId", registrationId);
        editor.putString("appVersion", DeviceUtils.getAppVersion(context));
        editor.apply();
    }
    /**
     * Returns the stored id only while the saved app version still matches the current one,
     * compared ignoring case. If no id is stored, or the app version has changed since it was
     * saved, the result is an empty string.
     */
    public static String getRegistrationId(Context context) throws PackageManager.NameNotFoundException {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String registrationId = settings.getString("registrationId", "");
        if (registrationId.isEmpty()) {
            registrationId = "";
        } else {
            String registeredAppVersion = settings.getString("appVersion", "");
            String currentAppVersion = DeviceUtils.getAppVersion(context);
            if (!currentAppVersion.equalsIgnoreCase(registeredAppVersion)) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * Adds each incoming count to the stored one instead of replacing it, e.g. stored 3 plus
     * incoming 2 gives 5; a sum past the int range wraps as Java int arithmetic does. Reads see
     * the preferences as they were before this call, so with two counters of the same type in the
     * list, the second write (old value plus second count) replaces the first.
     */
    public static void storePushCounters(Context context, ArrayList<PushCounter> pushCounters){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        for(PushCounter counter : pushCounters){
            String settingTypeString = counter.getType().toString();
            int currentPCounterValue = settings.getInt(settingTypeString, 0);
            int pCounterValueToAdd = counter.getCount();
            int newCounterValue = currentPCounterValue + pCounterValueToAdd;

            LogUtils.info(context, TAG, "type:" +settingTypeString + " - currentCounter: " + currentPCounterValue);
            LogUtils.info(context, TAG, "type:" +settingTypeString + " - counterToAdd: " + pCounterValueToAdd);
            LogUtils.info(context, TAG, "type:" +settingTypeString + " - newCounter: " + newCounterValue);

            editor.putInt(settingTypeString, newCounterValue);
        }

        editor.apply();
    }

    /**
     * Returns one counter for every PushSettingType in enum order, with 0 for types never stored.
     */
    public static ArrayList<PushCounter> getPushCounters(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        ArrayList<PushCounter> pushCounters = new ArrayList<>();
        for(PushSettingType type : PushSettingType.values()){
            PushCounter counter = new PushCounter.PushCounterBuilder(type).count(settings.getInt(type.toString(), 0)).build();
            pushCounters.add(counter);
        }
        return pushCounters;
    }

    /**
     * Resets the stored counter for the menu entry's push type; an entry that maps to no push type
     * writes nothing.
     */
    public static void deletePushCounter(Context context, MenuSelectionType menuSelectionType){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        PushSettingType pushSettingType = PushCounterHelper.translate(menuSelectionType);
        if (pushSettingType != null){
            editor.putInt(pushSettingType.toString(), 0);
        }

        editor.apply();
    }

    /**
     * Returns the stored counter for the menu entry's push type, or null when the entry maps to no
     * push type.
     */
    public static PushCounter getPushCounter(Context context, MenuSelectionType menuSelectionType){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        PushCounter pushCounter = null;

        PushSettingType pushSettingType = PushCounterHelper.translate(menuSelectionType);

        for(PushSettingType type : PushSettingType.values()){
            if (type == pushSettingType){
                pushCounter = new PushCounter.PushCounterBuilder(type).count(settings.getInt(type.toString(), 0)).build();
            }
        }
        return pushCounter;
    }

    public static void storeShouldRetryDeviceRegistration(Context context, boolean valueToStore){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("shouldRetryDeviceRegistration", valueToStore);
        editor.apply();
    }

    /**
     * Reads false until true has been stored.
     */
    public static boolean getShouldRetryDeviceRegistration(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean("shouldRetryDeviceRegistration", false);
    }

    public static void storeShouldRetrySettingsInitialSync(Context context, boolean valueToStore){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("shouldRetrySettingsInitialSync", valueToStore);
        editor.apply();
    }

    /**
     * Unlike the device-registration flag, this defaults to true, so it reads true until false is
     * stored.
     */
    public static boolean getShouldRetrySettingsInitialSync(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean("shouldRetrySettingsInitialSync", true);
    }
}
