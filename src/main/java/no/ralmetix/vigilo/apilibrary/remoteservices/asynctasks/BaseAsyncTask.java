/*
 * Shared base for the API tasks. A subclass builds and posts its request in doInBackground on a
 * worker thread and returns a BaseResponse, which onPostExecute on the main thread turns into one
 * listener callback. Subclasses use the stored context for resources and logging, the domain for
 * the API URL, the params as the request body, and the Gson instance in both directions.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import no.ralmetix.vigilo.apilibrary.R;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseServerResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;
import no.ralmetix.vigilo.apilibrary.utils.CoreUtils;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

public abstract class BaseAsyncTask extends AsyncTask<Void, Void, BaseResponse> {

    private static final String TAG = BaseAsyncTask.class.getSimpleName();

    protected BaseParams baseParams;
    protected String domain;
    protected Context context;
    protected Gson mGson;

    /**
     * May be null, and every callback in onPostExecute checks it first, so a null listener
     * silences all outcomes.
     */
    private OnRequestListener onServiceClientListener;

    public BaseAsyncTask(OnRequestListener onServiceClientListener,
                         Context context, String domain,
                         BaseParams baseParams) {
        mGson = CoreUtils.getGsonInstance();
        this.onServiceClientListener = onServiceClientListener;
        this.context = context;
        this.domain = domain;
        this.baseParams = baseParams;
    }

    @Override
    protected BaseResponse doInBackground(Void... voids) {
        // Returning null makes onPostExecute call onServiceFail(null), so a subclass that does not
        // override this always fails.
        return null;
    }

    @Override
    protected void onPostExecute(BaseResponse baseResponse) {
        super.onPostExecute(baseResponse);

        // Result 0 with a parsed reply means the call went through. A session-invalid error code
        // then triggers onSessionExpired instead of onServiceSuccess. An empty reply, parsed to
        // null, is reported as a failure.
        if (baseResponse != null) {
            if (baseResponse.getResult() == BaseResponse.OK && baseResponse.getServerResponse() != null) {
                if(isSessionInvalid(baseResponse.getServerResponse())
                        && (onServiceClientListener!=null))
                {
                    onServiceClientListener.onSessionExpired();
                }
                else if (onServiceClientListener!=null) {
                    onServiceClientListener.onServiceSuccess(baseResponse);
                }
            } else {
                // Reached for result ERROR, or for OK with a null server response. The listener
                // gets the whole BaseResponse with its message text.
                if (onServiceClientListener!=null) {
                    onServiceClientListener.onServiceFail(baseResponse);
                }
            }
        } else if (onServiceClientListener!=null) {
            onServiceClientListener.onServiceFail(null);
        }
    }

    /**
     * Whether the reply's error object tells of an expired session.
     */
    protected boolean isSessionInvalid(BaseServerResponse serverResponse) {
        // The code is compared against an integer resource. A reply with no error object is never
        // treated as expired. serverResponse must be non-null, which onPostExecute checks before
        // calling this.
        return serverResponse.getError() != null
                && serverResponse.getError().getCode() == context.getResources().getInteger(R.integer.code_session_invalid);
    }

    /**
     * Logs the exception and maps it to result ERROR with the generic server error text and no
     * server response, which onPostExecute then reports through onServiceFail.
     */
    protected BaseResponse catchGeneralError(Exception exception) {
        LogUtils.error(context, TAG, "1.x) Occurred an Error to posting it = " + exception);
        exception.printStackTrace();
        return new BaseResponse(BaseResponse.ERROR, context.getText(R.string.server_error).toString(), null);
    }

}
