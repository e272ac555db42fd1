/*
 * Robolectric checks of which screen the app opens first. The intent from startFromSplash names
 * LoginActivity in the first test, and PasscodeActivity after PreferencesHelper.storeData has
 * stored a value. The login case also builds a login activity to check its server, user and
 * password fields, its privacy button text and the help dialog its info button opens.
 */
package no.ralmetix.vigilo;

import android.app.AlertDialog;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.LoginActivity;
import no.ralmetix.vigilo.ui.library.activities.PasscodeActivity;
import no.ralmetix.vigilo.ui.library.helpers.PreferencesHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends JobTestBase {

    @Test
    public void startsOnTheLoginScreenWithItsFieldsAndHelp() throws Exception {
        assertEquals(LoginActivity.class.getName(), startFromSplash().getComponent().getClassName());

        // A separate login activity is built and taken through its lifecycle by setup(), because
        // the splash start yields only an intent naming the activity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.et_login_server));
        assertNotNull(login.findViewById(R.id.et_login_user));
        assertNotNull(login.findViewById(R.id.et_login_password));
        assertEquals(login.getString(R.string.privacy_policy_button), text(login, R.id.btn_privacy_policy));

        click(login, R.id.login_info_button);
        // getLatestDialog gives the most recent dialog Robolectric saw, so the click must come
        // first, and the cast holds only if that dialog is an AlertDialog.
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(login.getString(R.string.login_help_message), shadowOf(help).getMessage().toString());
    }

    @Test
    public void startsOnThePasscodeScreenWhenAPasscodeIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        // This must come before startFromSplash, whose intent is checked right after.
        PreferencesHelper.storeData(context, 4321);
        assertEquals(PasscodeActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }
}
