/*
 * Logs request payloads and server responses as JSON text at info level, only when the should_log
 * boolean resource is true. The resource is read on each call, so setContext must come first.
 */
package no.ralmetix.vigilo.ui.library.extensions;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import no.ralmetix.vigilo.api.library.definitions.VigiloAPILogger;
import no.ralmetix.vigilo.ui.library.R;

public class VigiloUILogger implements VigiloAPILogger {
    private Context context;

    public VigiloUILogger() {}

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void logRequest(JsonObject jsonObject) {
        // Reads the flag on every call, so a context that was never set throws a
        // NullPointerException here.
        if (context.getResources().getBoolean(R.bool.should_log)) {
            Log.i("Request payload", jsonObject.toString());
        }
    }

    @Override
    public void logResponse(JsonElement jsonElement) {
        if (context.getResources().getBoolean(R.bool.should_log)) {
            Log.i("Server response", jsonElement.toString());
        }
    }
}
