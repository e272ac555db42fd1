/*
 * Deprecated client that sends a photo request. It wraps the caller's params in a
 * GetPhotoAsyncTask bound to the stored context and domain and executes it, and the result reaches
 * the listener asynchronously.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices;

import android.content.Context;

import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetPhotoAsyncTask;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.OnRequestListener;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;

@Deprecated
public class PhotoServiceClient extends BaseServiceClient {

    public PhotoServiceClient(Context context, String domain) {
        super(context, domain);
    }

    public void getPhoto(BaseParams params, OnRequestListener onRequestListener) {
        GetPhotoAsyncTask getPhotoAsyncTask =
                new GetPhotoAsyncTask(onRequestListener, _context, _domain, params);
        getPhotoAsyncTask.execute();
    }

}
