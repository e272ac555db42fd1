package no.ralmetix.vigilo.api.library.extensions.exceptions;

/**
 * Exception thrown whenever user's session has expired (Logged out) or is currently
 * in some sort of error state.
 */
public class InvalidSessionException extends Exception {

    /**
     * Constructor.
     *
     * @param detailMessage Error message.
     */
    public InvalidSessionException(String detailMessage) {
        // Used for both expired sessions and sessions in an error state; the message tells them
        // apart.
        super(detailMessage);
    }
}
