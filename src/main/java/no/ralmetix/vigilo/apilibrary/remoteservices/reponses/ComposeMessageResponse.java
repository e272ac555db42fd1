/*
 * Reply to composing a message, whose result is read as an array of Message and stays null when
 * the reply has no result key. toString prints the array element by element.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses;

import java.util.Arrays;

import no.ralmetix.vigilo.apilibrary.models.Message;

public final class ComposeMessageResponse extends BaseServerResponse
{
    private Message[] result;

    public Message[] getResult()
    {
        return result;
    }

    @Override
    public String toString()
    {
        return "ComposeMessageResponse{" +
                "result=" + Arrays.toString( result ) +
                "} " + super.toString();
    }
}
