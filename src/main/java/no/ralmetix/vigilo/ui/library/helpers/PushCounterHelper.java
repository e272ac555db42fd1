/*
 * Maps menu entries to push setting types and reads or clears unread counts in lists of
 * PushCounter. translate holds the one mapping, and equal, getCounter and clearCounter all match
 * through it, as do PreferencesHelper and PushSettingsHelper. generatePushCounters builds a full
 * list, one counter per type, from a push message bundle.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import android.os.Bundle;

import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.models.PushCounter;
import no.ralmetix.vigilo.api.library.models.enums.PushSettingType;
import no.ralmetix.vigilo.ui.library.models.enums.MenuSelectionType;

public class PushCounterHelper {
    private static final String TAG = "PushCounterHelper";

    public static ArrayList<PushCounter> generatePushCounters(Bundle bundle){
        ArrayList<PushCounter> pushCounters = new ArrayList<>();
        for (PushSettingType type : PushSettingType.values()){
            // Counts arrive as strings under type.toKey(); a missing key gives 0, while a
            // non-numeric value makes Integer.parseInt throw NumberFormatException.
            int counter = Integer.parseInt(bundle.getString(type.toKey(), "0"));
            PushCounter pushCounter = new PushCounter.PushCounterBuilder(type).count(counter).build();
            pushCounters.add(pushCounter);
        }
        return pushCounters;
    }

    public static boolean equal(PushSettingType pushSettingType, MenuSelectionType menuSelectionType){
        return pushSettingType == translate(menuSelectionType);
    }

    /**
     * Only reports, events, messages and images map to a push type, with events mapped to
     * incidents and images to files; any other menu entry gives null, and a null argument throws
     * in the switch.
     */
    public static PushSettingType translate(MenuSelectionType selectionType){
        PushSettingType type = null;

        switch (selectionType){
            case MENU_SELECTION_TYPE_REPORTS:
                type = PushSettingType.PUSH_SETTING_TYPE_REPORTS;
                break;
            case MENU_SELECTION_TYPE_EVENTS:
                type = PushSettingType.PUSH_SETTING_TYPE_INCIDENTS;
                break;
            case MENU_SELECTION_TYPE_MESSAGES:
                type = PushSettingType.PUSH_SETTING_TYPE_MESSAGES;
                break;
            case MENU_SELECTION_TYPE_IMAGES:
                type = PushSettingType.PUSH_SETTING_TYPE_FILES;
                break;

        }
        return type;
    }

    /**
     * Returns the count of the first matching counter, or 0 when none matches; several matches are
     * not added up.
     */
    public static int getCounter(MenuSelectionType selectionType, ArrayList<PushCounter> pushCounters){
        int total = 0;
        for (PushCounter pushCounter : pushCounters){
            if (equal(pushCounter.getType(), selectionType)){
                total = pushCounter.getCount();
                break;
            }
        }
        return total;
    }

    /**
     * Sets the first matching counter in the given list to 0 in place; stored counters are not
     * touched.
     */
    public static void clearCounter(MenuSelectionType selectionType, ArrayList<PushCounter> pushCounters){
        for (PushCounter pushCounter : pushCounters){
            if (equal(pushCounter.getType(), selectionType)){
                pushCounter.setCount(0);
                break;
            }
        }
    }
}
