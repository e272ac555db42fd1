/*
 * Tests the login and lock flow end to end against the stub server. It covers signing in, refusing
 * bad credentials or an unknown server, and setting and confirming the passcode. It also covers
 * unlocking by passcode or fingerprint, logging out, and the session dialog shown when the server
 * stops accepting the stored key. Most tests log in through JobTestBase, then restart the app with
 * startFromSplash and build the activity the splash would open. Server-side effects are read from
 * the devices, logins and logouts arrays in demo(), and two checks compare hashes of text with
 * non-ASCII letters.
 */
package no.ralmetix.vigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.utils.APIUtils;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.LoginActivity;
import no.ralmetix.vigilo.ui.library.activities.MainMaterialActivity;
import no.ralmetix.vigilo.ui.library.activities.PasscodeActivity;
import no.ralmetix.vigilo.ui.library.activities.PushSettingsActivity;
import no.ralmetix.vigilo.ui.library.fingerprint.AuthCache;
import no.ralmetix.vigilo.ui.library.fingerprint.FingerprintAuthenticationDialogFragment;
import no.ralmetix.vigilo.ui.library.fingerprint.FingerprintAuthenticator;
import no.ralmetix.vigilo.ui.library.fingerprint.FingerprintAuthenticator.AuthenticationCallbacks.FingerprintAuthenticationError;
import no.ralmetix.vigilo.ui.library.helpers.PreferencesHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends JobTestBase {

    @Test
    public void logsInSetsAPasscodeAndOpensTheMainScreenWithTheChildren() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        // The data file gives this account two children. Each child's photo image must already be
        // set when the main screen is returned.
        assertEquals(2, VigiloAPIManager.INSTANCE.getCurrentChildren().size());
        for (Child child : VigiloAPIManager.INSTANCE.getCurrentChildren()) {
            assertNotNull(child.getPhoto().getImage());
        }
        // storedPasscode returns an int, so the typed "1234" reads back as 1234. Elsewhere, -1
        // means no passcode is stored.
        assertEquals(1234, PreferencesHelper.storedPasscode(main));
        // 501 is the id the server data gives this account. Both the registered device and the
        // recorded login must carry it.
        assertEquals(501, demo().getAsJsonArray("devices").get(0).getAsJsonObject().get("account").getAsInt());
        assertEquals(501, demo().getAsJsonArray("logins").get(0).getAsJsonObject().get("account").getAsInt());
        // Every byte of a password with letters beyond ASCII goes into its key
        assertEquals("2bbd3355868dab919b6308035692c74c", APIUtils.privateKey("anne", "blåbær"));
    }

    @Test
    public void refusesAWrongPasswordAnEmployeeAndAnUnknownServer() throws Exception {
        // A wrong password ends in a toast, and toastAfter also checks that no screen was started.
        LoginActivity wrongPassword = login("demo", "anne", "wrong");
        assertEquals(wrongPassword.getString(R.string.login_msg_wrong_credentials), toastAfter(wrongPassword));
        // An employee account gets the same wrong-credentials message as a wrong password.
        assertEquals(wrongPassword.getString(R.string.login_msg_wrong_credentials), toastAfter(login("demo", "lise", "lise123")));

        // A server name the stub does not know ends in an alert dialog instead of a toast.
        // latestDialog skips the progress dialog shown while the request runs.
        LoginActivity unknown = login("nowhere", "anne", "anne123");
        assertEquals(unknown.getString(R.string.login_exception_message), shadowOf(latestDialog()).getMessage().toString());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void aSecondPasscodeThatDiffersStartsTheSetupOver() throws Exception {
        PasscodeActivity passcode = next(login("demo", "anne", "anne123"), PasscodeActivity.class);
        type(passcode, R.id.et_passcode, "1234");
        // The second entry differs, so the screen asks again and nothing is stored, as the -1
        // shows.
        type(passcode, R.id.et_passcode, "5678");
        assertEquals(passcode.getString(R.string.login_wrong_passcode_again), passcodeText(passcode));
        assertEquals(-1, PreferencesHelper.storedPasscode(passcode));

        // Setup has started over, so these two entries are a new first entry and its confirmation.
        type(passcode, R.id.et_passcode, "5678");
        type(passcode, R.id.et_passcode, "5678");
        next(passcode, MainMaterialActivity.class);
        assertEquals(5678, PreferencesHelper.storedPasscode(passcode));
    }

    @Test
    public void unlocksOnlyWithTheStoredPasscodeAndLogsOutFromThePasscodeScreen() throws Exception {
        loginToMain("anne", "anne123");
        // With a passcode stored, the splash opens the passcode screen, which is built from the
        // splash's intent.
        PasscodeActivity unlock = Robolectric.buildActivity(PasscodeActivity.class, startFromSplash()).setup().get();
        type(unlock, R.id.et_passcode, "4321");
        assertEquals(unlock.getString(R.string.login_wrong_passcode), passcodeText(unlock));
        // A further second of looper time must still start nothing after the wrong code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(unlock).getNextStartedActivity());
        // Unlocking takes a single entry, with no confirmation.
        type(unlock, R.id.et_passcode, "1234");
        next(unlock, MainMaterialActivity.class);

        // The app's process restarts: the API manager holds no account until something loads it
        Field privateKey = VigiloAPIManager.class.getDeclaredField("privateKey");
        // Clearing privateKey on the manager leaves it with no account loaded. Logout must still
        // reach the server for the right account.
        privateKey.setAccessible(true);
        privateKey.set(VigiloAPIManager.INSTANCE, null);
        PasscodeActivity again = Robolectric.buildActivity(PasscodeActivity.class, startFromSplash()).setup().get();
        // clickMenuItem goes through the activity's options menu, so the logout item must be in
        // the passcode screen's menu.
        shadowOf(again).clickMenuItem(R.id.action_logout);
        next(again, LoginActivity.class);
        // Logout reaches the server in the background, so the test waits for the logouts array to
        // appear before reading it.
        waitFor(() -> demo().has("logouts"));
        assertEquals(501, demo().getAsJsonArray("logouts").get(0).getAsJsonObject().get("account").getAsInt());
        // After logout, the splash sends the user to the login screen.
        assertEquals(LoginActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void unlocksWithARecognisedFingerAfterAFailedOne() throws Exception {
        // The sensor Reprint reached in the application's onCreate
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // A detected sensor with one enrolled fingerprint makes the passcode setup offer
        // fingerprint use.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // After login, the passcode screen shows a confirmation dialog fragment, and its positive
        // button turns fingerprint use on, as AuthCache shows.
        PasscodeActivity passcode = next(login("demo", "anne", "anne123"), PasscodeActivity.class);
        ((MaterialDialog) dialog(passcode, "fragment_dialog_fingerprint_confirmation")).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AuthCache.getUseFingerprint(passcode));
        type(passcode, R.id.et_passcode, "1234");
        type(passcode, R.id.et_passcode, "1234");
        next(passcode, MainMaterialActivity.class);

        PasscodeActivity unlock = Robolectric.buildActivity(PasscodeActivity.class, startFromSplash()).setup().get();
        // With fingerprint use stored, unlocking shows the auth prompt as a dialog fragment under
        // this tag.
        Dialog prompt = dialog(unlock, "fragment_dialog_fingerprint_auth");
        // A failed read shows its status text, and three seconds later the prompt is still open
        // for another try.
        sensor.authenticationFails();
        assertEquals("Not recognized", ((TextView) prompt.findViewById(R.id.fingerprint_status)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(prompt.isShowing());
        // Two seconds of looper time let delayed steps after success run before the main screen is
        // expected.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(unlock, MainMaterialActivity.class);
    }

    @Test
    public void aLockedOutSensorClosesThePromptAndIsNotAskedAgain() throws Exception {
        // asked: how often the sensor was asked; told: how often the prompt's caller heard of the error
        int[] askedAndTold = new int[2];
        // The authenticator reports a terminal lockout on every call. askedAndTold counts the
        // calls and the reports that reach the prompt's caller.
        FingerprintAuthenticationDialogFragment prompt = FingerprintAuthenticationDialogFragment.newInstance(new FingerprintAuthenticator() {
            public boolean isHardwarePresent() { return true; }
            public boolean hasFingerprintRegistered() { return true; }
            public void authenticate(AuthenticationCallbacks callbacks) {
                askedAndTold[0]++;
                callbacks.onError(FingerprintAuthenticationError.TOO_MUCH_AUTHENTICATION_TRIES, true, "Locked out");
            }
            public void cancel() { }
        });
        prompt.setCallback(new FingerprintAuthenticator.AuthenticationCallbacks() {
            public void onSuccess() { }
            public void onError(FingerprintAuthenticationError error, boolean terminal, CharSequence message) {
                askedAndTold[1]++;
            }
        });
        // A plain FragmentActivity hosts the prompt, so no passcode screen logic takes part.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        prompt.show(host.getSupportFragmentManager(), "prompt");
        // Ten seconds give any delayed retry time to run. One call, one report and a prompt no
        // longer added show that it closed and did not ask again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(prompt.isAdded());
        assertEquals(1, askedAndTold[0]);
        assertEquals(1, askedAndTold[1]);
    }

    @Test
    public void anInvalidSessionShowsTheSessionDialogAndReturnsToTheLoginWithTheServerName() throws Exception {
        loginToMain("anne", "anne123");
        // The first account in the data file is the one logged in. A new password makes the server
        // refuse the key the app stored.
        JsonObject anne = demo().getAsJsonArray("accounts").get(0).getAsJsonObject();
        anne.addProperty("password", "changed");

        // Not logged in yet: OK clears the stored data and reopens the login screen
        PasscodeActivity unlock = Robolectric.buildActivity(PasscodeActivity.class, startFromSplash()).setup().get();
        // The passcode is right, so the unlock goes on to a request that the server refuses.
        type(unlock, R.id.et_passcode, "1234");
        LoginActivity login = confirmSessionDialog(unlock);
        // The passcode screen finishes once login opens.
        assertTrue(unlock.isFinishing());

        // Logged in again with the new password, the account is lost again: OK logs out
        type(login, R.id.et_login_user, "anne");
        // The server field already holds the name, so only user and password are typed.
        type(login, R.id.et_login_password, "changed");
        login.onLogin(null);
        PasscodeActivity passcode = next(login, PasscodeActivity.class);
        type(passcode, R.id.et_passcode, "1234");
        type(passcode, R.id.et_passcode, "1234");
        next(passcode, MainMaterialActivity.class);
        // Restoring the old password makes the stored key invalid again, this time while logged
        // in.
        anne.addProperty("password", "anne123");
        // Another screen that talks to the server shows the same dialog; OK there logs out back to
        // the login screen.
        confirmSessionDialog(Robolectric.buildActivity(PushSettingsActivity.class).setup().get());
    }

    private static String passcodeText(PasscodeActivity passcode) {
        return text(passcode, R.id.tv_passcode);
    }

    private static String toastAfter(LoginActivity login) throws Exception {
        // Reset first, so a toast from an earlier step is not taken as this login's answer.
        ShadowToast.reset();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Checked after the toast appears, so a login that warns and also moves on still fails.
        assertNull(shadowOf(login).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest dialog once the progress dialog has made way for it. */
    private static AlertDialog latestDialog() throws Exception {
        // ProgressDialog extends AlertDialog, so it can be the latest alert dialog while a request
        // runs; it is skipped until another dialog shows.
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Dialog dialog(PasscodeActivity passcode, String tag) {
        // Idle lets the transaction that adds the dialog fragment finish, so findFragmentByTag can
        // see it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) passcode.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Presses OK on the blocking session dialog; the login screen opens with the server name and no stored data. */
    private static LoginActivity confirmSessionDialog(Activity activity) throws Exception {
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.session_error), shadowOf(dialog).getMessage().toString());
        // Not cancelable, so back or an outside touch cannot dismiss it and OK is the only way on.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = next(activity, LoginActivity.class);
        // The login form keeps the server name while the passcode is cleared to -1.
        assertEquals("demo", text(login, R.id.et_login_server));
        assertEquals(-1, PreferencesHelper.storedPasscode(login));
        return login;
    }

    @Test
    public void theOlderLibrarysHashTakesEveryByteOfNonAsciiText() {
        // md5 from the apilibrary utilities is compared with a fixed digest of a string with
        // non-ASCII letters.
        assertEquals("c4a10e900dc6ef1c582684e633fce604", no.ralmetix.vigilo.apilibrary.utils.EncryptionUtils.md5("blåbær"));
    }
}
