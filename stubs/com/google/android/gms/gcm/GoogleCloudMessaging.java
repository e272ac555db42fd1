// Stand-in for Google Cloud Messaging, the push service, which no registry here serves. register
// hands out a new registration token when the device has a network connection and fails as the
// service does without one; getMessageType reads the type a received push intent carries.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (senderIds.length == 0 || networkInfo == null || !networkInfo.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // The token is made up locally from the package, the first sender id and a random UUID,
        // while the real service issues tokens from Google's servers.
        return context.getPackageName() + ":" + senderIds[0] + ":" + UUID.randomUUID();
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : "gcm";
    }
}
