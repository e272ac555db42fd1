/*
 * Answers API callbacks in the UI. Successful message sends show a long toast and broadcast a
 * message-refresh action. Comment sends show the same toast, settings updates a short one, and
 * plain messages are toasted as given. Error notifications are ignored. setContext must be called
 * before any notification, because every toast uses the context.
 */
package no.ralmetix.vigilo.ui.library.extensions;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import no.ralmetix.vigilo.api.library.definitions.VigiloAPIListener;
import no.ralmetix.vigilo.api.library.models.enums.NotificationErrorType;
import no.ralmetix.vigilo.api.library.models.enums.NotificationSucceedType;
import no.ralmetix.vigilo.ui.library.R;

public class VigiloUIListener implements VigiloAPIListener {
    /**
     * Null until setContext is called; each success case and notifyMessage dereferences it.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void notifySuccess(NotificationSucceedType notificationType) {
        Intent broadcastIntent;

        switch (notificationType) {
            case SUCCEED_TYPE_MESSAGE:
                // Show toast message
                Toast.makeText(context, context.getString(R.string.messages_sent_ok), Toast.LENGTH_LONG).show();

                // Broadcast message refresh
                broadcastIntent = new Intent();
                // The action string must match exactly what any receiver filters on.
                broadcastIntent.setAction("no.ralmetix.vigilo.ui.library.ACTION_REFRESH_MESSAGES");
                context.sendBroadcast(broadcastIntent);

                break;
            // Same text as for messages, but no refresh broadcast.
            case SUCCEED_TYPE_COMMENT:
                // Show toast message
                Toast.makeText(context, context.getString(R.string.messages_sent_ok), Toast.LENGTH_LONG).show();

                break;
            case SUCCEED_TYPE_SETTINGS:
                Toast.makeText(context, context.getString(R.string.settings_push_alert_message), Toast.LENGTH_SHORT).show();

                break;
            default:
                // Do nothing
        }
    }

    @Override
    public void notifyError(NotificationErrorType notificationErrorType) {
        // Only a default branch exists, so every error type does nothing.
        switch (notificationErrorType) {
            default:
                // Do nothing
        }
    }

    @Override
    public void notifyMessage(String notificationMessage) {
        Toast.makeText(context, notificationMessage, Toast.LENGTH_LONG).show();
    }
}
