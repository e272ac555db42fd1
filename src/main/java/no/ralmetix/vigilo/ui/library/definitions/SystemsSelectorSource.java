package no.ralmetix.vigilo.ui.library.definitions;

import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.models.Child;

/**
 * Represents a source for the systems selector.
 */
public interface SystemsSelectorSource {
    /**
     * Provides the current data source for the systems selector.
     * @return an ArrayList with the current system children.
     */
    ArrayList<Child> getChildrenSource();
}
