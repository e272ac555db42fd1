/*
 * Wraps a FingerprintUiHelper, built in onCreateView from the authenticator and two views, that
 * listens only between onResume and onPause and reports results back to this fragment. The
 * fragment closes itself where needed and passes every result on to callback. Both newInstance and
 * setCallback must run before the dialog is shown, because results reach callback without a null
 * check.
 */
package no.ralmetix.vigilo.ui.library.fingerprint;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import no.ralmetix.vigilo.ui.library.R;

/**
 * Fingerprint prompt: listens while shown and hands each result to the callback. It closes on
 * success, on an error after which no retry is possible, and on its passcode button, which leaves
 * the passcode field to the user.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintAuthenticator.AuthenticationCallbacks {

    /**
     * Plain fields like SimpleConfirmationDialogFragment's callback: newInstance and setCallback
     * set them, and they are not restored when the framework recreates the dialog.
     */
    private FingerprintAuthenticator fingerprintAuthenticator;
    private FingerprintAuthenticator.AuthenticationCallbacks callback;
    private FingerprintUiHelper fingerprintUiHelper;

    /**
     * The framework needs this empty constructor to recreate the fragment; create it through
     * newInstance.
     */
    public FingerprintAuthenticationDialogFragment() {}

    public static FingerprintAuthenticationDialogFragment newInstance(FingerprintAuthenticator fingerprintAuthenticator) {
        FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
        fragment.fingerprintAuthenticator = fingerprintAuthenticator;
        return fragment;
    }

    public void setCallback(FingerprintAuthenticator.AuthenticationCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style set below only takes effect if it is set before the dialog is built, which
        // happens after onCreate.
        super.onCreate(savedInstanceState);
        // A framework dialog theme: the app's AppCompat theme hides the title set in onCreateView
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        // A dialog recreated by the framework has neither authenticator nor callback, and
        // PasscodeActivity shows a new one, so the old one goes before it is laid out.
        if (fingerprintAuthenticator == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is shown as a dialog, the dialog is built before this method runs, so
        // getDialog is set and the title can be applied here.
        getDialog().setTitle(R.string.fingerprint_dialog_title);

        // attachToRoot is false because DialogFragment puts the returned view into the dialog
        // itself.
        View view = inflater.inflate(R.layout.fingerprint_dialog_layout, container, false);

        view.findViewById(R.id.fingerprint_use_passcode_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through this button makes no callback, so the caller is not told that
                // the prompt was left.
                dismiss();
            }
        });

        // This fragment is passed as the helper's callbacks, so every result goes through
        // onSuccess and onError below before reaching callback.
        fingerprintUiHelper = new FingerprintUiHelper(fingerprintAuthenticator,
                (ImageView) view.findViewById(R.id.fingerprint_icon),
                (TextView) view.findViewById(R.id.fingerprint_status), this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening starts each time the dialog comes to the front and stops in onPause, so it
        // never runs outside the resumed state.
        fingerprintUiHelper.startListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintUiHelper.stopListening();
    }

    @Override
    public void onSuccess() {
        // dismiss runs before callback.onSuccess, so the caller acts while the prompt is already
        // closing.
        dismiss();
        callback.onSuccess();
    }

    @Override
    public void onError(FingerprintAuthenticationError fingerprintAuthenticationError, boolean terminal, CharSequence errorMessage) {
        // FingerprintUiHelper retries by itself after an error that is not terminal; after a
        // terminal one (such as a lockout) it stops, and the prompt closes.
        if (terminal) {
            dismiss();
        }
        // callback receives every error, terminal or not; after a non-terminal error the prompt
        // stays open.
        callback.onError(fingerprintAuthenticationError, terminal, errorMessage);
    }
}
