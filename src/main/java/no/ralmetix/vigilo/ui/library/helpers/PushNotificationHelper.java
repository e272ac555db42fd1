/*
 * Fetches the push registration id off the main thread and posts one app notification that opens
 * the app when tapped. getRegistrationId wraps GCMHelper in a Bolts task. callNotification builds
 * the notification and hands it to the system NotificationManager.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import bolts.Task;

import java.util.concurrent.Callable;

import no.ralmetix.vigilo.apilibrary.helpers.GCMHelper;
import no.ralmetix.vigilo.ui.library.R;

public class PushNotificationHelper {
    private static final int NOTIFICATION_ID = 1;
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Runs on Bolts' background executor; an exception from GCMHelper becomes the task's error
     * instead of being thrown to the caller.
     */
    public static Task<String> getRegistrationId(final Context context){
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return GCMHelper.getRegistrationId(context);
            }
        });
    }

    /**
     * Every notification uses the same id, so a new message replaces the one already shown instead
     * of stacking.
     */
    public static void callNotification(Context context, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(context.getResources().getString(R.string.app_name));
        builder.setSmallIcon(R.mipmap.ic_status_bar_logo);
        builder.setAutoCancel(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        PackageManager pm = context.getPackageManager();
        // Targets the app's launcher activity, so a tap opens the app's entry screen.
        Intent intent = pm.getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
        // FLAG_CANCEL_CURRENT cancels an earlier matching PendingIntent before this one is
        // created.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(message);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setColor(ContextCompat.getColor(context, R.color.color_primary));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
