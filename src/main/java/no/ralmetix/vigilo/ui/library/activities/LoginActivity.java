/*
 * Sign-in screen that collects a server name, user and password, and on login configures the
 * shared API manager with them and asks it to authenticate. The screen's background depends on an
 * "isAnimated" extra, and a "serverName" extra can prefill the server field. While authentication
 * runs, a modal progress dialog blocks the screen; its result is handled on the UI thread, which
 * maps wrong credentials and an unknown host to toasts and any other error to a dialog. On success
 * the fields are cleared and PasscodeActivity is started with automatic login set to false.
 */
package no.ralmetix.vigilo.ui.library.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import java.net.UnknownHostException;

import no.ralmetix.vigilo.api.library.extensions.exceptions.WrongCredentialsException;
import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.utils.APIUtils;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.extensions.VigiloUIListener;
import no.ralmetix.vigilo.ui.library.extensions.VigiloUILogger;
import no.ralmetix.vigilo.ui.library.extensions.broadcast.LoginBroadcastReceiverActivity;

public class LoginActivity extends LoginBroadcastReceiverActivity {

    private EditText etServer;
    private EditText etUser;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_layout);
        // getBooleanExtra falls back to false, so a plain launch uses the static background with
        // the logo hidden.
        final boolean isAnimated = getIntent().getBooleanExtra("isAnimated", false);

        //Splash Screen
        View loginBackground = findViewById(R.id.login_background);

        if (isAnimated) {
            int color = ContextCompat.getColor(getApplicationContext(), R.color.splash_animated_color);
            loginBackground.setBackgroundColor(color);
        } else {
            findViewById(R.id.imgViewLogo).setVisibility(View.GONE);
            loginBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_app));
        }


        etServer = (EditText) findViewById(R.id.et_login_server);

        //Prefill the server name if one was passed in
        Bundle bundle = getIntent().getExtras();

        // getExtras is null when the intent carries no extras; a bundle without "serverName" gives
        // null, which leaves the field empty.
        if (bundle != null) {
            etServer.setText(bundle.getString("serverName"));
        }

        etUser = (EditText) findViewById(R.id.et_login_user);
        etPassword = (EditText) findViewById(R.id.et_login_password);

        ImageButton infoDialogButton = (ImageButton) findViewById(R.id.login_info_button);
        infoDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setPositiveButton(R.string.login_exception_button, null);

                AlertDialog infoDialog = builder.create();
                infoDialog.setMessage(getString(R.string.login_help_message));

                infoDialog.show();
            }
        });

        //Show the keyboard when the user clicks in the area around the server EditText
        findViewById(R.id.rl_login_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is requested only when the field actually took focus.
                if (etServer.requestFocus()) {
                    InputMethodManager inputMethodManager = ((InputMethodManager) LoginActivity.this.getSystemService(INPUT_METHOD_SERVICE));
                    inputMethodManager.showSoftInput(etServer, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        //Set Clickable SpannableString for the privacy policy
        final String privacyPolicyUrl = getString(R.string.privacy_policy_url);
        TextView privacyPolicyTextView = (TextView) findViewById(R.id.btn_privacy_policy);
        SpannableString privacyPolicySpannableString = new SpannableString(getString(R.string.privacy_policy_button));
        // The span covers the whole label from 0 to its length, and LinkMovementMethod is what
        // lets a TextView pass taps to a ClickableSpan, so any tap on the text opens the URL.
        privacyPolicySpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(privacyPolicyUrl));
                startActivity(intent);
            }
        }, 0, privacyPolicySpannableString.length(), 0);
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyTextView.setText(privacyPolicySpannableString);

        //textChangedListener to manage the server edittext
        etServer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The server hint is set only while the field is empty and cleared once anything
                // is typed.
                if (s.length() == 0) {
                    etServer.setHint(R.string.login_server_hint);
                } else {
                    etServer.setHint("");
                }

            }
        });
    }


    /**
     * Public with a single View parameter, the form an XML onClick handler needs; it only
     * delegates to sendRequest.
     */
    public void onLogin(View v) {
        sendRequest();
    }

    /**
     * Configures the API manager and requests authentication from the server.
     */
    private void sendRequest() {
        // A new listener and logger are built on every login attempt, each bound to the
        // application context rather than this activity.
        VigiloUIListener vigiloUIListener = new VigiloUIListener();
        VigiloUILogger vigiloUILogger = new VigiloUILogger();

        vigiloUIListener.setContext(getApplicationContext());
        vigiloUILogger.setContext(getApplicationContext());

        // The singleton manager is reconfigured on every tap with the trimmed current field
        // values; the user and password go only into the key from APIUtils.privateKey. getAuth is
        // then called on this same manager.
        VigiloAPIManager.INSTANCE.configureManager(getApplicationContext(),
                etServer.getText().toString().trim(),
                APIUtils.privateKey(etUser.getText().toString().trim(),
                        etPassword.getText().toString().trim()), vigiloUIListener, vigiloUILogger, getResources().getBoolean(R.bool.should_debug));

        //create progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the dialog stays up until the continuation dismisses it, whatever the
        // result.
        progressDialog.setCancelable(false);
        progressDialog.show();

        //request authentication
        VigiloAPIManager.INSTANCE.getAuth(getString(R.string.theme)).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                //dismiss progress dialog
                progressDialog.dismiss();

                // Errors are told apart by type: WrongCredentialsException and
                // UnknownHostException each get a toast, and every other error gets the generic
                // dialog.
                if (task.isFaulted()) {
                    if (task.getError() instanceof WrongCredentialsException) {
                        Toast.makeText(LoginActivity.this, getString(R.string.login_msg_wrong_credentials), Toast.LENGTH_SHORT).show();
                    } else if (task.getError() instanceof UnknownHostException) {
                        Toast.makeText(LoginActivity.this, getString(R.string.login_msg_wrong_servername), Toast.LENGTH_SHORT).show();
                    } else {
                        // The stack trace is printed only for errors that are not one of the two
                        // known types.
                        task.getError().printStackTrace();

                        // any other error: show a generic error dialog
                        AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(R.string.login_exception_title)
                                .setMessage(R.string.login_exception_message)
                                .setPositiveButton(R.string.login_exception_button, null)
                                .create();

                        dialog.show();
                    }
                } else {
                    // All three fields, the password included, are emptied before leaving, so they
                    // are blank if this screen is shown again.
                    etServer.setText("");
                    etUser.setText("");
                    etPassword.setText("");

                    Intent intent = new Intent(LoginActivity.this, PasscodeActivity.class);
                    // false is passed here because this login came from typed credentials.
                    intent.putExtra("automaticLogin", false);
                    startActivity(intent);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


}
