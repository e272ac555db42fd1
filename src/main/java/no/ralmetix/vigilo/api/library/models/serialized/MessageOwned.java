/*
 * Serializable holder of a single owned flag, read and written through bean-style accessors, which
 * starts false because no constructor sets it.
 */
package no.ralmetix.vigilo.api.library.models.serialized;

import java.io.Serializable;

/**
 * This object we extend the Message object with our owned value.
 * Making one and only one object.
 *
 * MessageOwned is use for marking the message as owned or not.
 * Is owned is when it belongs to the currently login user.
 */
public class MessageOwned implements Serializable {
    private boolean owned;

    public boolean isOwned() {
        return owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }
}
