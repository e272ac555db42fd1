package no.ralmetix.vigilo.api.library.extensions.exceptions;

/**
 * Exception thrown whenever notification preference could not be set or
 * otherwise synchronized with Vigilo's Servers.
 */
public class RegisterNotificationPreferencesException extends Exception{

    /**
     * Constructor.
     *
     * @param detailMessage Error message.
     */
    public RegisterNotificationPreferencesException(String detailMessage) {
        // Covers both a failed local change and a failed sync with the servers.
        super(detailMessage);
    }
}
