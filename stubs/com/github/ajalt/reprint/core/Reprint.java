// Stand-in for the Reprint fingerprint library, which no registry here serves. It hands on to
// Android's FingerprintManager, and to a registered module that has hardware instead.
package com.github.ajalt.reprint.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class Reprint {
    public interface Logger {
        void log(String message);

        void logException(Throwable throwable, String message);
    }

    private static ReprintModule module;
    private static CancellationSignal cancellationSignal;

    public static void initialize(Context context, Logger logger) {
        // This stub builds the FingerprintManager module on every API level, while Reprint
        // registers it only from API 23, where FingerprintManager exists.
        module = new FingerprintManagerModule(context, logger);
    }

    public static void registerModule(ReprintModule reprintModule) {
        if (reprintModule.isHardwarePresent()) {
            module = reprintModule;
        }
    }

    public static boolean isHardwarePresent() {
        return module != null && module.isHardwarePresent();
    }

    public static boolean hasFingerprintRegistered() {
        return isHardwarePresent() && module.hasFingerprintRegistered();
    }

    public static void authenticate(AuthenticationListener listener, RestartPredicates.RestartPredicate restartPredicate) {
        if (!isHardwarePresent()) {
            listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true, null, 0, 0);
            return;
        }
        if (!module.hasFingerprintRegistered()) {
            listener.onFailure(AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED, true, null, module.tag(), 0);
            return;
        }
        cancelAuthentication();
        cancellationSignal = new CancellationSignal();
        module.authenticate(cancellationSignal, listener, restartPredicate);
    }

    public static void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private static class FingerprintManagerModule implements ReprintModule {
        private static final int TAG = 1;
        private final FingerprintManager fingerprintManager;
        private final Logger logger;

        FingerprintManagerModule(Context context, Logger logger) {
            this.fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            this.logger = logger;
        }

        @Override
        public int tag() {
            return TAG;
        }

        @Override
        public boolean isHardwarePresent() {
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        }

        @Override
        public boolean hasFingerprintRegistered() {
            return fingerprintManager.hasEnrolledFingerprints();
        }

        @Override
        public void authenticate(final CancellationSignal signal, final AuthenticationListener listener, final RestartPredicates.RestartPredicate restartPredicate) {
            // restartPredicate is passed in but never consulted, so a failure never restarts the
            // scan, while Reprint asks the predicate whether to listen again after some failures.
            fingerprintManager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    listener.onSuccess(TAG);
                }

                @Override
                public void onAuthenticationFailed() {
                    // As in Reprint, a finger that is not recognised is not fatal: the sensor keeps listening
                    listener.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false, "Not recognized", TAG, 0);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        return;
                    }
                    logger.log("Fingerprint error " + errorCode + ": " + errString);
                    AuthenticationFailureReason reason;
                    switch (errorCode) {
                        case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                            reason = AuthenticationFailureReason.LOCKED_OUT;
                            break;
                        case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                            reason = AuthenticationFailureReason.TIMEOUT;
                            break;
                        case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                            reason = AuthenticationFailureReason.HARDWARE_UNAVAILABLE;
                            break;
                        default:
                            reason = AuthenticationFailureReason.UNKNOWN;
                            break;
                    }
                    listener.onFailure(reason, true, errString, TAG, errorCode);
                }
            }, null);
        }
    }
}
