/*
 * Params of a new message, filled only through setters and read by Gson. The arrays are stored as
 * passed, so changing them before serialization changes what is sent. The two dates are plain
 * strings and go out in whatever form the caller wrote them.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.requests;

public final class ComposeMessageParams extends BaseParams
{
    private Integer[] childIds;
    private String title;
    private String message;
    private String messageType;
    private String fromDate;
    private String toDate;
    private Integer[] systemIds;

    public void setChildIds(Integer[] childIds)
    {
        this.childIds = childIds;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }

    public void setFromDate(String fromDate)
    {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate)
    {
        this.toDate = toDate;
    }

    public void setSystemIds(Integer[] systemIds)
    {
        this.systemIds = systemIds;
    }
}
