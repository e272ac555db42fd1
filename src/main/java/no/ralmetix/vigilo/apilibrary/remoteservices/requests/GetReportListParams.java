/*
 * limit is a primitive, so it is always sent, as 0 when unset.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.requests;

public final class GetReportListParams extends BaseParams
{
    private int limit;

    public void setLimit(int limit)
    {
        this.limit = limit;
    }
}
