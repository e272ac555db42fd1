/*
 * Reply to posting a parent's comment, whose result is one Comment. result stays null when the
 * reply has no result key.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses;

import no.ralmetix.vigilo.apilibrary.models.Comment;

public final class ComposeParentCommentResponse extends BaseServerResponse
{
    private Comment result;

    public Comment getResult()
    {
        return result;
    }

    @Override
    public String toString()
    {
        return "ComposeParentCommentResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
