/*
 * Checked exception that only passes a message to Exception.
 */
package no.ralmetix.vigilo.ui.library.extensions;

public class NotFoundInAssetsException extends Exception {
    public NotFoundInAssetsException(String message) {
        super(message);
    }
}
