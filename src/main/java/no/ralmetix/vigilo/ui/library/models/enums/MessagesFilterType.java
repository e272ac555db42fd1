/*
 * Inbox and sent message filters; toOwned is false for inbox and true for sent.
 */
package no.ralmetix.vigilo.ui.library.models.enums;

public enum MessagesFilterType {

    MESSAGES_FILTER_TYPE_INBOX(false),
    MESSAGES_FILTER_TYPE_SENT(true),
    ;

    private final boolean owned;

    MessagesFilterType(boolean owned) {
        this.owned = owned;
    }

    public boolean toOwned() {
        return owned;
    }

}
