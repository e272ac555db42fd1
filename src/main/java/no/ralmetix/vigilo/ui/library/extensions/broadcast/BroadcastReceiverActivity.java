/*
 * The same receiver instance is registered in onCreate and unregistered in onDestroy. It therefore
 * hears the action for the whole life of the activity, even while the activity is stopped.
 */
package no.ralmetix.vigilo.ui.library.extensions.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: from creation to destruction it listens for the action its subclass names
 * in getAction, and finishes when that action is broadcast. So opening a login screen closes the
 * logged-in screens, and logging in closes the login screens.
 */
public abstract class BroadcastReceiverActivity extends AppCompatActivity {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * The full action name this activity listens for.
     */
    protected abstract String getAction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getAction runs inside the subclass's call to super.onCreate, so it must not rely on
        // fields the subclass sets later in its own onCreate.
        registerReceiver(receiver, new IntentFilter(getAction()));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
