package no.ralmetix.vigilo.ui.library.extensions.broadcast;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity that listens for the login action and announces a logout when it is created.
 */
public abstract class LoginBroadcastReceiverActivity extends BroadcastReceiverActivity {
    /**
     * Only the suffix; getAction prefixes the package name, so an app with package "a.b" listens
     * for "a.b.ACTION_LOGIN".
     */
    public static final String ACTION_LOGIN = ".ACTION_LOGIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening a login screen sends the logout action, so any logout-listening activity still
        // open gets it.
        Intent i = new Intent();
        // Notify activities listening for the logout action
        i.setAction(getApplicationContext().getPackageName() + LogoutBroadcastReceiverActivity.ACTION_LOGOUT);
        sendBroadcast(i);
    }

    @Override
    protected String getAction() {
        return getApplicationContext().getPackageName() + ACTION_LOGIN;
    }

}
