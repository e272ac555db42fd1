package no.ralmetix.vigilo.api.library.extensions.exceptions;

/**
 * Exception thrown whenever an invalid credentials check occur.
 */
public class WrongCredentialsException extends Exception {

    /**
     * Constructor.
     *
     * @param detailMessage Error message.
     */
    public WrongCredentialsException(String detailMessage) {
        // The message is passed unchanged to Exception and returned by getMessage().
        super(detailMessage);
    }
}
