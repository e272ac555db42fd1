// Stand-in for the Fabric SDK that starts crash reporting, which no registry here serves: it
// notes the kits it is given in the log and starts no service.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "Kit started: " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
