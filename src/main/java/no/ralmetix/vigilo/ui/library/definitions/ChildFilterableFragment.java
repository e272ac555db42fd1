package no.ralmetix.vigilo.ui.library.definitions;

/**
 * Makes a given fragment enable for filtering.
 */
public interface ChildFilterableFragment {
    /**
     * Called when a filter event is triggered.
     */
    void onFilter();
}
