/*
 * At creation, asks the API manager whether instance state must be restored. If so, it reads the
 * stored passcode from preferences. It then starts PasscodeActivity with an automatic-login flag
 * and that passcode.
 */
package no.ralmetix.vigilo.ui.library.extensions;

import android.content.Intent;
import android.os.Bundle;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.ui.library.activities.PasscodeActivity;
import no.ralmetix.vigilo.ui.library.extensions.broadcast.LogoutBroadcastReceiverActivity;
import no.ralmetix.vigilo.ui.library.helpers.PreferencesHelper;

public abstract class RestoredStateActivity extends LogoutBroadcastReceiverActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (VigiloAPIManager.INSTANCE.shouldRestoreInstanceState()) {
            // Restore passcode from preferences
            int storedPasscode = PreferencesHelper.storedPasscode(this);

            // Relaunch passcode activity for automatic login
            Intent passcodeIntent = new Intent(this, PasscodeActivity.class);
            // These extra keys must match the names PasscodeActivity reads.
            passcodeIntent.putExtra("automaticLogin", true);
            passcodeIntent.putExtra("storedPasscode", storedPasscode);
            // This activity is not finished, so it stays on the back stack beneath the passcode
            // screen.
            startActivity(passcodeIntent);
        }
    }
}
