/*
 * Carries the id of the message to mark read. It is a boxed Integer, so when unset it stays null.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.requests;

public final class MarkMessageReadByParentParams extends BaseParams
{
    private Integer messageId;

    public Integer getMessageId()
    {
        return messageId;
    }

    public void setMessageId(Integer messageId)
    {
        this.messageId = messageId;
    }
}
