/*
 * Callback contract through which a request reports a BaseResponse on success or failure, or
 * signals that the session expired.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;

public interface OnRequestListener
{
    public void onServiceSuccess( BaseResponse baseResponse );

    public void onServiceFail( BaseResponse results );

    public void onSessionExpired();
}
