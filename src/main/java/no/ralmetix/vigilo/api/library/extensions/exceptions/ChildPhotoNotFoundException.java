package no.ralmetix.vigilo.api.library.extensions.exceptions;

/**
 * Exception thrown whenever user tries to access a photo that was not locally
 * stored or updated in its cache.
 */
public class ChildPhotoNotFoundException extends Exception {

    /**
     * Constructor.
     *
     * @param message Error message.
     */
    public ChildPhotoNotFoundException(String message) {
        // The message is passed unchanged to Exception and returned by getMessage().
        super(message);
    }
}
