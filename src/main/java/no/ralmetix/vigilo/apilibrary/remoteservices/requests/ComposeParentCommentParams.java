/*
 * Params of a parent's comment on a child, set by the caller through setters; ownerId is the only
 * field that can be read back. childId is boxed, so an unset one stays null rather than 0.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.requests;

public final class ComposeParentCommentParams extends BaseParams
{
    private String owner;
    private String ownerId;
    private String comment;
    private Integer childId;

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public String getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(String ownerId)
    {
        this.ownerId = ownerId;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setChildId(Integer childId)
    {
        this.childId = childId;
    }
}
