package no.ralmetix.vigilo.apilibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class DeviceUtils
{
    /**
     * The versionName of the running app.
     */
    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException
    {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
