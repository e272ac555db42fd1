package no.ralmetix.vigilo.api.library.extensions.exceptions;

/**
 * Exception thrown whenever user tries to send a parent comment.
 */
public class CreateParentCommentException extends Exception {

    /**
     * Constructor.
     *
     * @param detailMessage Error message.
     */
    public CreateParentCommentException(String detailMessage) {
        // The message is passed unchanged to Exception and returned by getMessage().
        super(detailMessage);
    }
}
