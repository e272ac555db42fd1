/*
 * Abstracts a fingerprint sensor: callers check for hardware and enrolled prints, start
 * authenticate with callbacks, and may cancel. Results come back as success, or as an error kind
 * with a terminal flag and a message.
 */
package no.ralmetix.vigilo.ui.library.fingerprint;

public interface FingerprintAuthenticator {

    boolean isHardwarePresent();

    boolean hasFingerprintRegistered();

    void authenticate(AuthenticationCallbacks authenticationCallbacks);

    void cancel();

    interface AuthenticationCallbacks {
        void onSuccess();
        void onError(FingerprintAuthenticationError fingerprintAuthenticationError, boolean terminal, CharSequence errorMessage);

        enum FingerprintAuthenticationError {
            NO_ENROLLED_FINGERPRINTS,
            TOO_MUCH_AUTHENTICATION_TRIES,
            AUTHENTICATION_ERROR,
            INTERNAL_ERROR
        }
    }

}
