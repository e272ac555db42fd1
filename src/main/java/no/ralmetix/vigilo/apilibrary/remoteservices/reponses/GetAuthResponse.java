/*
 * Login reply whose result Gson reads as a Session, its nested owner_data included. toString
 * prints it with the envelope.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses;

import no.ralmetix.vigilo.apilibrary.models.Session;

public final class GetAuthResponse extends BaseServerResponse
{
    private Session result;

    @Override
    public String toString()
    {
        return "GetAuthResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
