/*
 * Both fields are primitives, so Gson always sends them, as 0 when their setter was never called.
 * childId goes out as child_id.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.requests;

import com.google.gson.annotations.SerializedName;

public final class GetChildImageListParams extends BaseParams
{
    @SerializedName("child_id")
    private long childId;

    private int limit;

    public void setChildId(long childId)
    {
        this.childId = childId;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }
}
