/*
 * Logging wrappers that forward to Android Log only when the app is built debuggable, which is
 * checked on every call from the context's application flags.
 */
package no.ralmetix.vigilo.api.library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public final class LogUtils {

    public static void info(Context context, String tag, String message) {
        if (isDebuggable(context)) {
            Log.i(tag, message);
        }
    }

    public static void error(Context context, String tag, String message) {
        if (isDebuggable(context)) {
            Log.e(tag, message);
        }
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags.
     */
    private static boolean isDebuggable(Context context) {
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }
}
