/*
 * Marks a comment item as sent or received; toInt gives 0 for sent and 1 for received.
 */
package no.ralmetix.vigilo.ui.library.models.enums;

public enum CommentItemType {

    COMMENT_ITEM_TYPE_SENT(0),
    COMMENT_ITEM_TYPE_RECEIVED(1),
    ;

    private final int integer;

    CommentItemType(int integer) {
        this.integer = integer;
    }

    public int toInt() {
        return integer;
    }

}
