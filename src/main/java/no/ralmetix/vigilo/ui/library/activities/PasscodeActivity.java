/*
 * Handles the four-digit passcode screen in one of two modes, chosen by the "automaticLogin"
 * intent extra. In unlock mode, each full entry is compared with the "storedPasscode" extra, and a
 * fingerprint dialog may unlock the app instead. In setup mode, the code is asked for twice and
 * stored only when both entries match. Either path ends in openMainActivity. That method chains
 * Bolts tasks: it gets the push registration id, then runs device and login registration alongside
 * loading the children, their photos and their assets, then fetches the push queue, and finally
 * starts MainMaterialActivity on the UI thread unless a blocking error occurred. The text watcher
 * and the task chain share the fields inputTimes, inputPasscode and storedPasscode.
 */
package no.ralmetix.vigilo.ui.library.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AggregateException;
import bolts.Continuation;
import bolts.Task;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;

import no.ralmetix.vigilo.api.library.extensions.exceptions.InvalidSessionException;
import no.ralmetix.vigilo.api.library.extensions.exceptions.PushQueueException;
import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.PushCounter;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.extensions.broadcast.LoginBroadcastReceiverActivity;
import no.ralmetix.vigilo.ui.library.fingerprint.AuthCache;
import no.ralmetix.vigilo.ui.library.fingerprint.FingerprintAuthenticationDialogFragment;
import no.ralmetix.vigilo.ui.library.fingerprint.FingerprintAuthenticator;
import no.ralmetix.vigilo.ui.library.fingerprint.ReprintFingerprintAuthenticator;
import no.ralmetix.vigilo.ui.library.helpers.ErrorNotificationHelper;
import no.ralmetix.vigilo.ui.library.helpers.LogoutHelper;
import no.ralmetix.vigilo.ui.library.helpers.PreferencesHelper;
import no.ralmetix.vigilo.ui.library.helpers.PushNotificationHelper;
import no.ralmetix.vigilo.ui.library.helpers.SimpleConfirmationDialogFragment;
import no.ralmetix.vigilo.ui.library.managers.AssetsManager;

public class PasscodeActivity extends LoginBroadcastReceiverActivity {

    private static final String TAG = "PasscodeActivity";
    private TextView tvPasscode;
    private EditText etPassCode;
    /**
     * Counts completed four-digit entries. Setup mode acts on the values 1 and 2. The count goes
     * back to 0 after a mismatch and after a blocking error while opening the main screen.
     */
    private int inputTimes = 0;
    private boolean automaticLogin = false;
    /**
     * First entry in setup mode. -1 means no entry has been made yet.
     */
    private int inputPasscode = -1;
    /**
     * Read from the intent only in unlock mode, and compared as a number with each entry.
     */
    private int storedPasscode = -1;
    private View pass1, pass2, pass3, pass4;
    private FingerprintAuthenticationDialogFragment fingerprintAuthenticationDialogFragment;
    private FingerprintAuthenticator fingerprintAuthenticator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_activity_layout);

        tvPasscode = (TextView) findViewById(R.id.tv_passcode);
        etPassCode = (EditText) findViewById(R.id.et_passcode);
        // The launching intent must carry extras. If the boolean is missing, it defaults to false,
        // which selects setup mode.
        automaticLogin = getIntent().getExtras().getBoolean("automaticLogin");

        // Initialize fingerprint prompt
        fingerprintAuthenticator = new ReprintFingerprintAuthenticator();
        // The dialog is created in both modes but shown only from
        // initAuthenticationFingerprintDialog.
        fingerprintAuthenticationDialogFragment = FingerprintAuthenticationDialogFragment.newInstance(fingerprintAuthenticator);

        if (automaticLogin) {
            storedPasscode = getIntent().getExtras().getInt("storedPasscode");
            tvPasscode.setText(getText(R.string.login_write_passcode));

            // The toolbar is installed only in unlock mode, which is also the only mode in which
            // onCreateOptionsMenu inflates the logout menu.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);

            // Show fingerprint prompt if appropriate
            promptFingerprintDialogIfAppropriate();
        } else {
            tvPasscode.setText(getText(R.string.login_enter_passcode));

            //Prompt user for enabling fingerprint
            promptUseFingerprintDialog(null, true);
        }

        RelativeLayout innerContainer = (RelativeLayout) findViewById(R.id.innerContainer);
        if (innerContainer != null) {
            innerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere in the container moves focus back to the passcode field and
                    // opens the keyboard for it.
                    if (etPassCode.requestFocus()) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etPassCode, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }

        etPassCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The circles follow the current length. For example, after typing "12", two
                // circles are visible.
                showCircle(etPassCode.getText().length());
                // Nothing happens until exactly four characters are entered. The setText("") at
                // the end of this block re-enters the watcher with length 0, and that pass only
                // hides the circles.
                if (s.length() == 4) {
                    inputTimes++;
                    if (automaticLogin) {
                        // The comparison is numeric, so an entry is parsed to an int before it is
                        // compared.
                        if (storedPasscode == Integer.parseInt(etPassCode.getText().toString())) {
                            PreferencesHelper.loadStoredData(getApplicationContext());

                            // With showEver set to false, the fingerprint question is skipped when
                            // a preference already exists, and the main screen opens straight
                            // away.
                            promptUseFingerprintDialog(new OnPromptUserFingerprintDialogListener() {
                                @Override
                                public void onFinish() {
                                    openMainActivity();
                                }
                            }, false);
                        } else {
                            tvPasscode.setText(getString(R.string.login_wrong_passcode));
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(500);
                        }
                    } else {
                        // The first entry is remembered and the user is asked to type it again.
                        // The second entry must equal the first.
                        if (inputTimes == 1) {
                            inputPasscode = Integer.parseInt(etPassCode.getText().toString());
                            tvPasscode.setText(getString(R.string.login_reenter_passcode));
                        } else if (inputTimes == 2) {
                            if (inputPasscode == Integer.parseInt(etPassCode.getText().toString())) {
                                // Only a confirmed pair is stored, and that happens before the
                                // main screen starts loading.
                                PreferencesHelper.storeData(getApplicationContext(), Integer.parseInt(etPassCode.getText().toString()));
                                openMainActivity();
                            } else {
                                // A mismatch restarts setup from the first entry.
                                inputTimes = 0;
                                inputPasscode = -1;
                                tvPasscode.setText(getString(R.string.login_wrong_passcode_again));
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(500);

                            }
                        }
                    }
                    // The field is cleared after every four-digit entry, whether it was right or
                    // wrong.
                    etPassCode.setText("");
                    resetCircles();
                }
            }
        });

        pass1 = findViewById(R.id.passcode_circle_1);
        pass2 = findViewById(R.id.passcode_circle_2);
        pass3 = findViewById(R.id.passcode_circle_3);
        pass4 = findViewById(R.id.passcode_circle_4);
        resetCircles();

        // Asks for the soft keyboard to be visible as soon as the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled;
        // The logout menu exists only in unlock mode. In setup mode, the superclass decides what
        // the menu holds.
        if (automaticLogin) {
            getMenuInflater().inflate(R.menu.passcode_menu, menu);
            handled = true;
        } else {
            handled = super.onCreateOptionsMenu(menu);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_logout) {
            // Register logout, with the stored account: after a restart nothing else has loaded it yet
            PreferencesHelper.loadStoredData(getApplicationContext());
            VigiloAPIManager.INSTANCE.registerLogout();

            // Perform logout
            LogoutHelper.logout(this, false);

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Called once the fingerprint question is settled, whichever path settled it.
     */
    private interface OnPromptUserFingerprintDialogListener {
        void onFinish();
    }

    /**
     * Checks run in order. If the preference is set and showEver is false, the method finishes at
     * once. If there is no hardware or fingerprint is already in use, it also finishes. If
     * fingerprints are enrolled, it asks and saves the answer. Otherwise it finishes, showing a
     * toast only when showEver is true. The listener may be null on every path.
     */
    private void promptUseFingerprintDialog(@Nullable final OnPromptUserFingerprintDialogListener onPromptUserFingerprintDialogListener, boolean showEver) {
        if (!showEver && AuthCache.hasSetFingerprintPreference(this)) {
            if (onPromptUserFingerprintDialogListener != null) {
                onPromptUserFingerprintDialogListener.onFinish();
            }
        } else if (!fingerprintAuthenticator.isHardwarePresent() || AuthCache.isFingerprintInUse(this)) {
            if (onPromptUserFingerprintDialogListener != null) {
                onPromptUserFingerprintDialogListener.onFinish();
            }
        } else {
            if (fingerprintAuthenticator.hasFingerprintRegistered()) {
                final SimpleConfirmationDialogFragment fingerprintConfirmationDialogFragment =
                        SimpleConfirmationDialogFragment.newInstance(
                                getString(R.string.use_fingerprint_ask_dialog), null,
                                getString(R.string.use_fingerprint), getString(R.string.not_use_fingerprint));

                // The dialog is not cancelable, so it can close only through its two buttons, and
                // each button saves a preference before calling the listener.
                fingerprintConfirmationDialogFragment.setCancelable(false);
                fingerprintConfirmationDialogFragment.setCallback(new SimpleConfirmationDialogFragment.Callback() {
                    @Override
                    public void onPositive() {
                        AuthCache.setUseFingerprint(PasscodeActivity.this, true);
                        fingerprintConfirmationDialogFragment.dismiss();

                        if (onPromptUserFingerprintDialogListener != null) {
                            onPromptUserFingerprintDialogListener.onFinish();
                        }
                    }

                    @Override
                    public void onNegative() {
                        AuthCache.setUseFingerprint(PasscodeActivity.this, false);
                        fingerprintConfirmationDialogFragment.dismiss();

                        if (onPromptUserFingerprintDialogListener != null) {
                            onPromptUserFingerprintDialogListener.onFinish();
                        }
                    }
                });
                fingerprintConfirmationDialogFragment.show(getSupportFragmentManager(), "fragment_dialog_fingerprint_confirmation");
            } else {
                if (showEver) {
                    Toast.makeText(this, R.string.no_fingerprints, Toast.LENGTH_LONG).show();
                }
                if (onPromptUserFingerprintDialogListener != null) {
                    onPromptUserFingerprintDialogListener.onFinish();
                }
            }
        }
    }

    /**
     * The unlock dialog appears only when hardware is present and the user has opted in. If the
     * user opted in but no fingerprint is enrolled, a toast is shown and the user types the
     * passcode instead.
     */
    private void promptFingerprintDialogIfAppropriate() {
        if (fingerprintAuthenticator.isHardwarePresent() && AuthCache.getUseFingerprint(this)) {
            if (fingerprintAuthenticator.hasFingerprintRegistered()) {
                initAuthenticationFingerprintDialog();
            } else {
                Toast.makeText(this, R.string.no_fingerprints, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initAuthenticationFingerprintDialog() {
        fingerprintAuthenticationDialogFragment.setCallback(new FingerprintAuthenticator.AuthenticationCallbacks() {
            @Override
            public void onSuccess() {
                // A successful fingerprint does the same as a correct passcode: it loads the
                // stored data and then opens the main screen.
                PreferencesHelper.loadStoredData(getApplicationContext());
                openMainActivity();
            }

            @Override
            public void onError(FingerprintAuthenticator.AuthenticationCallbacks.FingerprintAuthenticationError error, boolean canTryAgain, CharSequence message) {
            }
        });
        // Not cancelable, so the dialog cannot be dismissed with the back button or by tapping
        // outside it.
        fingerprintAuthenticationDialogFragment.setCancelable(false);
        fingerprintAuthenticationDialogFragment.show(getSupportFragmentManager(), "fragment_dialog_fingerprint_auth");
    }

    private void resetCircles() {
        pass1.setVisibility(View.INVISIBLE);
        pass2.setVisibility(View.INVISIBLE);
        pass3.setVisibility(View.INVISIBLE);
        pass4.setVisibility(View.INVISIBLE);
    }

    /**
     * The cases fall through on purpose. For example, 3 shows circles 3, 2 and 1. A value of 0 or
     * above 4 leaves all circles hidden after the reset.
     */
    private void showCircle(int circle) {
        resetCircles();
        switch (circle) {
            case 4:
                pass4.setVisibility(View.VISIBLE);
            case 3:
                pass3.setVisibility(View.VISIBLE);
            case 2:
                pass2.setVisibility(View.VISIBLE);
            case 1:
                pass1.setVisibility(View.VISIBLE);
        }
    }

    private void openMainActivity() {
        // Not cancelable. The final continuation dismisses it before checking for any error, so it
        // closes on every outcome.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        PushNotificationHelper.getRegistrationId(this).continueWithTask(new Continuation<String, Task<Void>>() {
            @Override
            public Task<Void> then(Task<String> task) throws Exception {
                // Rethrowing makes the task returned by this continuation faulted, so the later
                // continuations see the error.
                if (task.isFaulted()) {
                    throw task.getError();
                }

                ArrayList<Task<?>> tasks = new ArrayList<>();
                // An invalid session is passed on. Any other registration error is logged to
                // Crashlytics, shown as a toast and saved as a retry flag, and registerLogin still
                // runs afterward. This branch uses the UI executor because it shows a toast.
                Task<?> registrationTasks = VigiloAPIManager.INSTANCE.registerDevice(task.getResult())
                        .continueWithTask(new Continuation<Boolean, Task<Boolean>>() {
                            @Override
                            public Task<Boolean> then(Task<Boolean> task) throws Exception {
                                if (task.isFaulted()) {
                                    if (task.getError() instanceof InvalidSessionException) {
                                        throw task.getError();
                                    } else {
                                        Crashlytics.log(Log.ERROR, TAG, "Error message: " + task.getError().getMessage());
                                        Crashlytics.logException(task.getError());
                                        Toast.makeText(PasscodeActivity.this, R.string.push_error, Toast.LENGTH_LONG).show();
                                        PreferencesHelper.storeShouldRetryDeviceRegistration(getApplicationContext(), true);
                                    }
                                }

                                return VigiloAPIManager.INSTANCE.registerLogin();
                            }
                        }, Task.UI_THREAD_EXECUTOR);

                // Children are loaded, then their photos, then the assets. The assets step runs
                // whatever the outcome of the photos task.
                Task<?> childrenTasks = VigiloAPIManager.INSTANCE.getChildren()
                        .continueWithTask(new Continuation<Child[], Task<Void>>() {
                            @Override
                            public Task<Void> then(Task<Child[]> task) throws Exception {
                                if (task.isFaulted()) {
                                    throw task.getError();
                                }
                                return VigiloAPIManager.INSTANCE.getChildrenPhotos(task.getResult()).continueWithTask(new Continuation<Void, Task<Void>>() {
                                    @Override
                                    public Task<Void> then(Task<Void> voidTask) throws Exception {
                                        return AssetsManager.INSTANCE.getChildrenAssets();
                                    }
                                });
                            }
                        });

                tasks.add(registrationTasks);
                tasks.add(childrenTasks);
                // Both branches run at the same time, and this task completes only when both have
                // finished.
                return Task.whenAll(tasks);
            }
        })
        .continueWithTask(new Continuation<Void, Task<PushCounter[]>>() {
            @Override
            public Task<PushCounter[]> then(Task<Void> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                // The push queue is requested only when the registration branch and the children
                // branch both succeeded.
                return VigiloAPIManager.INSTANCE.getPushQueue();
            }
        })
        .continueWith(new Continuation<PushCounter[], Object>() {
            @Override
            public Object then(Task<PushCounter[]> task) throws Exception {
                progressDialog.dismiss();
                if (task.isFaulted()) {
                    task.getError().printStackTrace();

                    // An invalid session found inside an aggregate error is reported, and the user
                    // stays on this screen.
                    if (task.getError() instanceof AggregateException) {
                        AggregateException exceptions = (AggregateException) task.getError();
                        for (Exception ex : exceptions.getErrors()) {
                            if (ex instanceof InvalidSessionException) {
                                ErrorNotificationHelper.notifyRequestError(ex, PasscodeActivity.this, false);
                                return null;
                            }
                        }
                    }

                    // A push queue error does not block: the code continues without storing
                    // counters. Any other error is reported, resets inputTimes and keeps the user
                    // on this screen.
                    if (!(task.getError() instanceof PushQueueException)) {
                        ErrorNotificationHelper.notifyRequestError(task.getError(), PasscodeActivity.this, false);
                        inputTimes = 0;
                        return null;
                    }
                } else {
                    // The queued pushes are added to the counters the drawer badges show.
                    PreferencesHelper.storePushCounters(getApplicationContext(), new ArrayList<>(Arrays.asList(task.getResult())));
                }

                //Start activity only if no blocking errors found
                Intent intent = new Intent(PasscodeActivity.this, MainMaterialActivity.class);
                PasscodeActivity.this.startActivity(intent);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // In setup mode, going back deletes the stored data and returns to LoginActivity. This
        // screen is then finished, so it is not left on the back stack.
        if (automaticLogin) {
            super.onBackPressed();
        } else {
            PreferencesHelper.deleteStoredData(getApplicationContext());
            Intent intent = new Intent(PasscodeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
