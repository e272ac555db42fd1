/*
 * Builds the report-list params from separate token, private key and limit arguments and runs a
 * GetReportListAsyncTask, so callers need no params object of their own.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices;

import android.content.Context;

import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetReportListAsyncTask;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.OnRequestListener;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.GetReportListParams;

public class ReportServiceClient extends BaseServiceClient {

    public ReportServiceClient(final Context context, final String domain) {
        super(context, domain);
    }

    /**
     * Retrieves a list of Reports
     */
    public void getReportList(final int limit, String token, String privateKey, OnRequestListener onRequestListener) {
        // A new params object is made on each call, so each task, which can execute only once,
        // gets its own credentials and limit.
        final GetReportListParams getReportListParams = new GetReportListParams();
        getReportListParams.setToken(token);
        getReportListParams.setPrivateKey(privateKey);
        getReportListParams.setLimit(limit);
        new GetReportListAsyncTask(onRequestListener, _context, _domain, getReportListParams).execute();
    }

}
