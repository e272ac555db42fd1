/*
 * Payload holding the messages returned for a parent. The array lives in a field named result,
 * which Gson fills by default from the matching JSON key.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses;

import java.util.Arrays;

import no.ralmetix.vigilo.apilibrary.models.Message;

public final class GetMessageForParentResponse extends BaseServerResponse
{
    private Message[] result;

    public void setResult(Message[] result)
    {
        this.result = result;
    }

    public Message[] getResult()
    {
        return result;
    }

    @Override
    public String toString()
    {
        return "GetMessageForParentResponse{" +
                "result=" + Arrays.toString( result ) +
                "} " + super.toString();
    }
}
