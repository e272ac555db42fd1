package no.ralmetix.vigilo.api.library.extensions.exceptions;

/**
 * Thrown whenever an object could not be retrieved from disk.
 */
public class NotFoundInDiskException extends Exception {

    /**
     * Constructor.
     *
     * @param detailMessage Error message.
     */
    public NotFoundInDiskException(String detailMessage) {
        // Checked exception, so callers must handle a disk miss.
        super(detailMessage);
    }
}
