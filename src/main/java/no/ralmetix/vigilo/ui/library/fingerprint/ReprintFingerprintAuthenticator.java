/*
 * Implements FingerprintAuthenticator on top of the Reprint library's static API. The hardware and
 * enrollment checks and cancel delegate directly to Reprint. authenticate wraps the caller's
 * callbacks in a Reprint listener, and success is forwarded unchanged. Each failure reason is
 * mapped to one of the interface's error kinds, Reprint's fatal flag is passed on as terminal, and
 * its message is passed through. The module tag and error code are dropped.
 */
package no.ralmetix.vigilo.ui.library.fingerprint;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;
import com.github.ajalt.reprint.core.RestartPredicates;

public class ReprintFingerprintAuthenticator implements FingerprintAuthenticator {

    @Override
    public boolean isHardwarePresent() {
        return Reprint.isHardwarePresent();
    }

    @Override
    public boolean hasFingerprintRegistered() {
        return Reprint.hasFingerprintRegistered();
    }

    @Override
    public void authenticate(final AuthenticationCallbacks authenticationCallbacks) {
        // neverRestart means Reprint does not retry on its own after a failure; retries are left
        // to the caller, such as the delayed restart in FingerprintUiHelper.
        Reprint.authenticate(new AuthenticationListener() {
            @Override
            public void onSuccess(int moduleTag) {
                authenticationCallbacks.onSuccess();
            }

            @Override
            public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                AuthenticationCallbacks.FingerprintAuthenticationError fingerprintAuthenticationError;
                switch (failureReason) {
                    case NO_FINGERPRINTS_REGISTERED:
                        fingerprintAuthenticationError = AuthenticationCallbacks.FingerprintAuthenticationError.NO_ENROLLED_FINGERPRINTS;
                        break;
                    case LOCKED_OUT:
                        fingerprintAuthenticationError = AuthenticationCallbacks.FingerprintAuthenticationError.TOO_MUCH_AUTHENTICATION_TRIES;
                        break;
                    case AUTHENTICATION_FAILED:
                        fingerprintAuthenticationError = AuthenticationCallbacks.FingerprintAuthenticationError.AUTHENTICATION_ERROR;
                        break;
                    // Any failure reason not listed above becomes INTERNAL_ERROR, so the message
                    // Reprint sent is the only detail the caller keeps.
                    default:
                        fingerprintAuthenticationError = AuthenticationCallbacks.FingerprintAuthenticationError.INTERNAL_ERROR;
                        break;
                }
                authenticationCallbacks.onError(fingerprintAuthenticationError, fatal, errorMessage);
            }
        }, RestartPredicates.neverRestart());
    }

    @Override
    public void cancel() {
        Reprint.cancelAuthentication();
    }

}
