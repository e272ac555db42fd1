/*
 * Extends the shared client base with a getChildren entry point that takes request params and a
 * listener, the same signature the other service clients use.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices;

import android.content.Context;

import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.OnRequestListener;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;

public final class ChildServiceClient extends BaseServiceClient {

    public ChildServiceClient(Context context, String domain) {
        super(context, domain);
    }

    public void getChildren(BaseParams params, OnRequestListener onRequestListener) {
    }

}
