/*
 * Supplies the logout action for an abstract activity: the application package name plus a fixed
 * suffix, the same string the login activity broadcasts when it is created.
 */
package no.ralmetix.vigilo.ui.library.extensions.broadcast;

import no.ralmetix.vigilo.ui.library.extensions.LoadingIndicatorActivity;

/**
 * Activity that listens for the logout action.
 */
public abstract class LogoutBroadcastReceiverActivity extends LoadingIndicatorActivity {
    public static final String ACTION_LOGOUT = ".ACTION_LOGOUT";

    @Override
    protected String getAction() {
        return getApplicationContext().getPackageName() + ACTION_LOGOUT;
    }

}
