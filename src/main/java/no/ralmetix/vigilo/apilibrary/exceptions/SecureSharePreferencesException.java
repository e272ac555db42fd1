/*
 * Unchecked exception that wraps another throwable as its cause.
 */
package no.ralmetix.vigilo.apilibrary.exceptions;

public final class SecureSharePreferencesException extends RuntimeException {

    public SecureSharePreferencesException(Throwable e) {
        super(e);
    }
}
