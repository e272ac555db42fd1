/*
 * There is no setter. Ids are added through the list that getIDs returns, which starts empty, so
 * merging rows means appending to that same list.
 */
package no.ralmetix.vigilo.api.library.models.serialized;

import java.util.ArrayList;

/**
 * Identifiers of the children a {@link no.ralmetix.vigilo.api.library.models.Report} is shared
 * with. The server sends one id per row, and rows of the same report add theirs to one list.
 */
public class ReportChildrenIdentifiers {
    private ArrayList<Integer> IDs = new ArrayList<>();

    public ArrayList<Integer> getIDs() {
        return IDs;
    }
}
