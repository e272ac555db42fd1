/*
 * Payload of reports typed by the nested Report class of GetReportListAsyncTask. They are kept in
 * a field named result, which Gson fills from that JSON key by default.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses;

import java.util.Arrays;

import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetReportListAsyncTask;

public class GetReportListResponse extends BaseServerResponse
{
    private GetReportListAsyncTask.Report[] result;

    public GetReportListAsyncTask.Report[] getReports()
    {
        return result;
    }

    public void setReports(GetReportListAsyncTask.Report[] reports)
    {
        this.result = reports;
    }

    @Override
    public String toString()
    {
        // Arrays.toString prints null when no reports were set.
        return "GetReportListResponse{" +
                "result=" + Arrays.toString( result ) +
                "} " + super.toString();
    }
}
