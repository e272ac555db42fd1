package no.ralmetix.vigilo.api.library.extensions.exceptions;

/**
 * Exception thrown whenever cloud messaging is unsynchronized to Vigilo's
 * Servers.
 */
public class LogoutNotRegisteredException extends Exception {

    /**
     * Constructor.
     *
     * @param detailMessage Error message.
     */
    public LogoutNotRegisteredException(String detailMessage) {
        // The message is passed unchanged to Exception and returned by getMessage().
        super(detailMessage);
    }
}
