/*
 * Application setup: after the base class's onCreate, it starts Crashlytics crash reporting
 * through Fabric and limits the menu to reports, messages, absences and settings.
 */
package no.ralmetix.vigilo.ungdomsskole.application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import no.ralmetix.vigilo.ui.library.application.VigiloApplication;
import no.ralmetix.vigilo.ui.library.models.enums.MenuSelectionType;

public class VigiloUngdomsskoleApplication extends VigiloApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        MenuSelectionType[] availableTypes = {
                MenuSelectionType.MENU_SELECTION_TYPE_REPORTS,
                MenuSelectionType.MENU_SELECTION_TYPE_MESSAGES,
                MenuSelectionType.MENU_SELECTION_TYPE_ABSENCES,
                MenuSelectionType.MENU_SELECTION_TYPE_SETTINGS
        };
        // Events, images and planner are left out of this list, so only these four sections are
        // offered.
        setAvailableSelectionTypes(availableTypes);
    }
}
