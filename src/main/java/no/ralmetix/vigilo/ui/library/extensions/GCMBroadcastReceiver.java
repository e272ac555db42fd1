/*
 * startWakefulService takes a wake lock and starts the service with the intent. setComponent
 * changes the received intent itself and returns it, making it explicit for this app's package.
 * The result code is then set to RESULT_OK.
 */
package no.ralmetix.vigilo.ui.library.extensions;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import no.ralmetix.vigilo.ui.library.services.GCMIntentService;

/**
 * Receives the push service's intents and hands each one to GCMIntentService, holding a wake lock
 * until the service calls completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent goes to GCMIntentService as it is, so the service reads the same extras and
        // message type.
        ComponentName component = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(component));
        setResultCode(Activity.RESULT_OK);
    }
}
