/*
 * Checked exception that only passes a message to Exception.
 */
package no.ralmetix.vigilo.ui.library.extensions;

public class NoInternetAccessException extends Exception {
    public NoInternetAccessException(String message) {
        super(message);
    }
}
