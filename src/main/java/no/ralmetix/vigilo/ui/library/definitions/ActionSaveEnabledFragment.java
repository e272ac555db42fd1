package no.ralmetix.vigilo.ui.library.definitions;

/**
 * Makes a given fragment enable for saving.
 */
public interface ActionSaveEnabledFragment {
    /**
     * Called when the action "Save" is selected on the parent activity.
     */
    void onSave();
}
