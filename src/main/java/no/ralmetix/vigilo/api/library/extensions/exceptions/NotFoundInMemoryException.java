package no.ralmetix.vigilo.api.library.extensions.exceptions;

/**
 * Exception thrown whenever memory API's could not retrieve an object from its cache.
 */
public class NotFoundInMemoryException extends Exception {

    /**
     * Constructor.
     *
     * @param detailMessage Mesage error.
     */
    public NotFoundInMemoryException(String detailMessage) {
        // Checked exception, so callers must handle a cache miss explicitly.
        super(detailMessage);
    }
}
