package no.ralmetix.vigilo.api.library.extensions.exceptions;

/**
 * Exception thrown whenever device tokens have not been previously registered
 * onto Vigilo's Servers.
 */
public class DeviceNotRegisteredException extends Exception {

    /**
     * Constructor.
     *
     * @param detailMessage Error message.
     */
    public DeviceNotRegisteredException(String detailMessage) {
        // The message is passed unchanged to Exception and returned by getMessage().
        super(detailMessage);
    }
}
