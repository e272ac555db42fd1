/*
 * Handles one incoming Google Cloud Messaging intent per call on the IntentService worker thread.
 * When the intent carries extras and its upper-cased message type is GCM, it stores push counters
 * built from the extras, posts a notification with the message text, and broadcasts ACTION through
 * LocalBroadcastManager, which reaches only receivers inside this app's process. Whatever the type
 * or content, it then releases the wake lock that GCMBroadcastReceiver held while starting the
 * service.
 */
package no.ralmetix.vigilo.ui.library.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import no.ralmetix.vigilo.apilibrary.utils.LogUtils;
import no.ralmetix.vigilo.ui.library.extensions.GCMBroadcastReceiver;
import no.ralmetix.vigilo.ui.library.helpers.PreferencesHelper;
import no.ralmetix.vigilo.ui.library.helpers.PushCounterHelper;
import no.ralmetix.vigilo.ui.library.helpers.PushNotificationHelper;

public class GCMIntentService extends IntentService {
    private static final String TAG = "GCMIntentService";
    /**
     * Action string of the local broadcast sent after a push is handled; receivers register an
     * IntentFilter for this value.
     */
    public static final String ACTION = "no.ralmetix.vigilo.PUSH_RECEIVED";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.info(getApplicationContext(), TAG, "** onHandleIntent **");
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent).toUpperCase();
        LogUtils.info(getApplicationContext(), TAG, "messageType = " + messageType);

        if (
                (!extras.isEmpty()) &&  // has effect of unparcelling Bundle
                ("GCM".equals(messageType))
        ) {
            // Counters are stored before ACTION is broadcast, so they are already persisted by the
            // time listeners are told.
            PreferencesHelper.storePushCounters(getApplicationContext(), PushCounterHelper.generatePushCounters(extras));

            // A missing message key yields an empty notification text rather than null.
            String contentText = extras.getString("message", "");
            sendNotification(contentText);

            LogUtils.info(getApplicationContext(), TAG, "Push received event was sent");

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ACTION));
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        PushNotificationHelper.callNotification(this, msg);
    }
}
