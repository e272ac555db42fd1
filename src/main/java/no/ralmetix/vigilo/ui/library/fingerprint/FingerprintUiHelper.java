/*
 * Drives the icon and status text of a fingerprint prompt from authenticator results, and passes
 * each result to an outer callback after a pause. startListening shows the hint state and passes
 * this helper to the authenticator, which reports back through onSuccess or onError. On success it
 * shows the success state and calls the outer callback after SUCCESS_DELAY_MILLIS. On an error it
 * cancels the attempt and shows the message. Unless the error is terminal, it schedules a restart
 * after ERROR_TIMEOUT_MILLIS, and it passes the error on after the same delay. The restart is
 * posted on the error text view so stopListening can remove it, while the delayed outer callbacks
 * are posted on the icon and are never removed.
 */
package no.ralmetix.vigilo.ui.library.fingerprint;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import no.ralmetix.vigilo.ui.library.R;

public class FingerprintUiHelper implements FingerprintAuthenticator.AuthenticationCallbacks {

    public static final String TAG = "FingerprintUiHelper";

    /**
     * Time interval for waiting before view is updated following an error while using
     * the sensor.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 2000L;

    /**
     * Time interval for waiting before callback is invoked from the view.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1500L;

    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private final FingerprintAuthenticator.AuthenticationCallbacks mCallback;
    private final FingerprintAuthenticator fingerprintAuthenticator;

    /**
     * Posted on the error text view after a non-terminal error; it runs startListening, which
     * resets the view to the hint state and starts a new attempt.
     */
    private Runnable mResetErrorOnError = new Runnable() {
        @Override
        public void run() {
            startListening();
        }
    };

    /**
     * Constructor for {@link FingerprintUiHelper}.
     */
    FingerprintUiHelper(FingerprintAuthenticator fingerprintAuthenticator, ImageView icon, TextView errorTextView, FingerprintAuthenticator.AuthenticationCallbacks callback) {
        this.fingerprintAuthenticator = fingerprintAuthenticator;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
    }

    /**
     * Shows the initial state and starts fingerprint authentication.
     */
    public void startListening() {
        showInitState();
        // Passes this helper as the callbacks, so results return through onSuccess and onError
        // below.
        fingerprintAuthenticator.authenticate(this);
    }

    /**
     * Stop fingerprint authentication.
     */
    public void stopListening() {
        // Removing the pending restart keeps a queued startListening from reopening the sensor
        // after the caller has stopped it; only the restart posted on the error text view is
        // removed, not the callbacks posted on the icon.
        mErrorTextView.removeCallbacks(mResetErrorOnError);
        fingerprintAuthenticator.cancel();
    }

    @Override
    public void onSuccess() {
        onAuthenticationSucceeded();
    }

    @Override
    public void onError(FingerprintAuthenticator.AuthenticationCallbacks.FingerprintAuthenticationError fingerprintAuthenticationError, boolean terminal, CharSequence errorMessage) {
        Log.d(TAG, String.format("onError: FingerprintAuthenticationError %s, terminal: %s, errorMessage: %s", fingerprintAuthenticationError, terminal, errorMessage));
        // Lockout and missing enrollment get local string resources as their message; every other
        // kind, such as AUTHENTICATION_ERROR, keeps the message the authenticator sent.
        switch (fingerprintAuthenticationError) {
            case TOO_MUCH_AUTHENTICATION_TRIES:
                onAuthenticationError(mErrorTextView.getContext().getString(R.string.error_too_much_authentication_tries), terminal, fingerprintAuthenticationError);
                break;
            case NO_ENROLLED_FINGERPRINTS:
                onAuthenticationError(mErrorTextView.getContext().getString(R.string.no_fingerprints), terminal, fingerprintAuthenticationError);
                break;
            default:
                onAuthenticationError(errorMessage, terminal, fingerprintAuthenticationError);
                break;
        }
    }

    private void onAuthenticationError(final CharSequence errString, final boolean terminal, final FingerprintAuthenticator.AuthenticationCallbacks.FingerprintAuthenticationError fingerprintAuthenticationError) {
        // Cancels the current attempt before showing the error; unless the error is terminal, a
        // new attempt starts after ERROR_TIMEOUT_MILLIS.
        stopListening();
        showError(errString);
        if (!terminal) {
            // For a non-terminal error, the restart and the outer onError both run 2000 ms later,
            // from the queues of two different views.
            mErrorTextView.postDelayed(mResetErrorOnError, ERROR_TIMEOUT_MILLIS);
        }
        // The outer callback gets the mapped message, so after a lockout it sees the resource text
        // instead of the authenticator's errorMessage.
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onError(fingerprintAuthenticationError, terminal, errString);
            }
        }, ERROR_TIMEOUT_MILLIS);
    }

    private void onAuthenticationSucceeded() {
        showSuccess();
        // The outer onSuccess runs 1500 ms after the success state is shown, and stopListening
        // does not cancel it.
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onSuccess();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    private void showSuccess() {
        mIcon.setImageResource(R.drawable.ic_fingerprint_success);
        mErrorTextView.setTextColor(ContextCompat.getColor(mErrorTextView.getContext(), R.color.fingerprint_success_color));
        mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.fingerprint_success));
    }

    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(ContextCompat.getColor(mErrorTextView.getContext(), R.color.fingerprint_warning_color));
    }

    private void showInitState() {
        mErrorTextView.setTextColor(ContextCompat.getColor(mErrorTextView.getContext(), R.color.fingerprint_hint_color));
        mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.fingerprint_hint));
        mIcon.setImageResource(R.drawable.ic_fp_40px);
    }

}
