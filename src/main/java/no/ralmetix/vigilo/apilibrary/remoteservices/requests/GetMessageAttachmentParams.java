/*
 * Carries the Attachment chosen for an attachment download request. Only the constructor sets it
 * and the getter reads it back, and a null attachment is accepted without a check.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.requests;

import no.ralmetix.vigilo.apilibrary.models.Attachment;

public final class GetMessageAttachmentParams extends BaseParams
{
    private Attachment attachment;

    public GetMessageAttachmentParams(Attachment attachment)
    {
        this.attachment = attachment;
    }

    public Attachment getAttachment()
    {
        return attachment;
    }
}
