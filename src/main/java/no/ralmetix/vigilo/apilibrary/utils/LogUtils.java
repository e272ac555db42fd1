/*
 * Writes log lines only when the running app is debuggable, reading FLAG_DEBUGGABLE from the
 * context's ApplicationInfo on every call. info logs at verbose level, error logs at error level,
 * and an app that is not debuggable logs nothing.
 */
package no.ralmetix.vigilo.apilibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public final class LogUtils
{
    public static void info(Context context, String tag, String msj){
        if(isDebuggable(context))
            Log.v(tag, msj);
    }

    public static void error(Context context, String tag, String msj){
        if(isDebuggable(context))
            Log.e(tag, msj);
    }

    private static boolean isDebuggable(Context context){
        return ( 0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
    }
}
