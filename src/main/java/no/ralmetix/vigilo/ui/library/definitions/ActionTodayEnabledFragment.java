package no.ralmetix.vigilo.ui.library.definitions;

/**
 * Makes a given fragment enable for showing data for today.
 */
public interface ActionTodayEnabledFragment {
    /**
     * Called when the action "Today" is selected on the parent activity.
     */
    void onToday();
}
