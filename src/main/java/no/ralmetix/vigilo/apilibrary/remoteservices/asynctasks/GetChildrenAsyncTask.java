/*
 * Task for the children request. Its doInBackground defers to the base, which returns null, so
 * BaseAsyncTask.onPostExecute reports onServiceFail(null) to the listener and no request is sent.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import android.content.Context;

import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;

public class GetChildrenAsyncTask extends BaseAsyncTask {

    private static final String TAG = GetChildrenAsyncTask.class.getSimpleName();

    public GetChildrenAsyncTask(OnRequestListener onServiceClientListener, Context context, String domain, BaseParams baseParams) {
        super(onServiceClientListener, context, domain, baseParams);
    }

    @Override
    protected BaseResponse doInBackground(Void... voids) {
        return super.doInBackground(voids);
    }
}
