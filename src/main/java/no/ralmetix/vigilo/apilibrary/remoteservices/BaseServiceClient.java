/*
 * Stores the Android context and server domain that the subclasses hand to the async tasks they
 * start.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices;

import android.content.Context;

public abstract class BaseServiceClient {

    protected Context _context;
    protected String _domain;

    public BaseServiceClient(Context context, String domain) {
        this._context = context;
        this._domain = domain;
    }

}
