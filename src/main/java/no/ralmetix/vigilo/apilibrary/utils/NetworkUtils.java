/*
 * Reports connectivity as present whenever ConnectivityManager returns a non-null active network.
 */
package no.ralmetix.vigilo.apilibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public final class NetworkUtils
{
    private boolean isConnectedToInternet(Context context)
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        return connManager.getActiveNetworkInfo() != null;
    }
}
