/*
 * Serializable holder of one owned flag, which starts false from the no-argument constructor or
 * takes its value from the other constructor or the setter.
 */
package no.ralmetix.vigilo.api.library.models.serialized;

import java.io.Serializable;

/**
 * This object we extend the Message object with our owned value.
 * Making one and only one object.
 *
 * CommentOwned is use for marking the message as owned or not.
 * Is owned is when it belongs to the currently login user.
 */
@Deprecated
public class CommentOwned implements Serializable {
    /**
     * Primitive, so it is never null and defaults to false.
     */
    private boolean owned;

    public CommentOwned() { }

    public CommentOwned(boolean owned){
        this.owned = owned;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }
}
