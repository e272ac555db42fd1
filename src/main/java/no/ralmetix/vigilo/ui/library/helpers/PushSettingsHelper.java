/*
 * Narrows push settings to those whose type matches a menu entry this installation offers,
 * checking each against VigiloApplication's available selection types through
 * PushCounterHelper.equal.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.models.PushSetting;
import no.ralmetix.vigilo.ui.library.application.VigiloApplication;
import no.ralmetix.vigilo.ui.library.models.enums.MenuSelectionType;

public class PushSettingsHelper {
    /**
     * Keeps input order; unavailable settings are dropped, or, with includeNotEnable, kept but
     * switched off, which changes the passed objects themselves.
     */
    public static ArrayList<PushSetting> filterAvailablePushSettings(PushSetting[] pushSettings, boolean includeNotEnable){
        ArrayList<PushSetting> availablePushSettings = new ArrayList<>();
        for (PushSetting pushSetting : pushSettings){
            if (isAvailableInCurrentInstallation(pushSetting)){
                availablePushSettings.add(pushSetting);
            } else {
                if (includeNotEnable){
                    pushSetting.setValue(false);
                    availablePushSettings.add(pushSetting);
                }
            }
        }
        return availablePushSettings;
    }

    /**
     * True as soon as one available menu entry translates to the setting's type.
     */
    private static boolean isAvailableInCurrentInstallation(PushSetting pushSetting){
        boolean isAvailable = false;
        for (MenuSelectionType menuSelectionType : VigiloApplication.getInstance().getAvailableSelectionTypes()){
            if (PushCounterHelper.equal(pushSetting.getType(), menuSelectionType)){
                isAvailable = true;
                break;
            }
        }
        return isAvailable;
    }
}
