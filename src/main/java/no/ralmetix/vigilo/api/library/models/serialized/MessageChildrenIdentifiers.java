/*
 * Holds a message's child ids in a list that starts empty. The second constructor or setIDs
 * replaces it with the caller's list, which is then shared rather than copied.
 */
package no.ralmetix.vigilo.api.library.models.serialized;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Identifiers of the children a {@link no.ralmetix.vigilo.api.library.models.Message} is about.
 * The server names the children; MessageChildrenIdentifiersDeserializer turns them into ids.
 */
public class MessageChildrenIdentifiers implements Serializable {
    private ArrayList<Integer> IDs = new ArrayList<>();

    /**
     * Keeps the empty list, for code that fills it later through getIDs or setIDs.
     */
    public MessageChildrenIdentifiers() { }

    public MessageChildrenIdentifiers(ArrayList<Integer> IDs) {
        this.IDs = IDs;
    }

    public ArrayList<Integer> getIDs() {
        return IDs;
    }

    public void setIDs(ArrayList<Integer> IDs) {
        this.IDs = IDs;
    }
}
