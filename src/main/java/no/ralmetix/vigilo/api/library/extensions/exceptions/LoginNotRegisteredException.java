package no.ralmetix.vigilo.api.library.extensions.exceptions;

/**
 * Exception thrown whenever cloud messaging has not been previously
 * synchronized to Vigilo's Servers.
 */
public class LoginNotRegisteredException extends Exception {

    /**
     * Constructor.
     *
     * @param detailMessage Error message.
     */
    public LoginNotRegisteredException(String detailMessage) {
        // The message is passed unchanged to Exception and returned by getMessage().
        super(detailMessage);
    }
}
