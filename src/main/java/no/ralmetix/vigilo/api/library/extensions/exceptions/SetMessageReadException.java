package no.ralmetix.vigilo.api.library.extensions.exceptions;

/**
 * Exception thrown whenever a message status could not be marked as read.
 */
public class SetMessageReadException extends Exception {

    /**
     * Constructor.
     *
     * @param detailMessage Error message.
     */
    public SetMessageReadException(String detailMessage) {
        // The message is passed unchanged to Exception and returned by getMessage().
        super(detailMessage);
    }
}
