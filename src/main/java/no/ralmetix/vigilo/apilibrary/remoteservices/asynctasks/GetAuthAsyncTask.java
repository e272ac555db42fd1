/*
 * Posts an authentication request, with the caller's params as the single entry of a request with
 * id 1, and wraps the parsed GetAuthResponse as result OK. An unknown host maps to the
 * wrong-server message and other exceptions to the general server error.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import android.content.Context;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import no.ralmetix.vigilo.apilibrary.R;
import no.ralmetix.vigilo.apilibrary.helpers.HttpClientHelper;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.GetAuthResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseRequest;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

public class GetAuthAsyncTask extends BaseAsyncTask {

    private static final String TAG = GetAuthAsyncTask.class.getSimpleName();

    public GetAuthAsyncTask(OnRequestListener onServiceClientListener,
                            Context context,
                            String domain,
                            BaseParams baseParams) {
        super(onServiceClientListener, context, domain, baseParams);

    }

    @Override
    protected BaseResponse doInBackground(Void... voids) {
        Integer id = 1;
        List<BaseParams> listParam = new ArrayList<>();
        listParam.add(baseParams);
        // Built before the try block, so a failure here, such as a missing string resource, is not
        // caught and does not become an error BaseResponse.
        BaseRequest baseRequest = new BaseRequest(context.getString(R.string.get_auth), id, listParam);

        BaseResponse baseResponse;
        try {
            String jsonRequest = mGson.toJson(baseRequest);
            // The request carries the private key, so its body is not logged
            LogUtils.info(context, TAG, "Request sent");
            String jsonResponse = HttpClientHelper.post(HttpClientHelper.getApiUrl(domain), jsonRequest, context);
            GetAuthResponse baseServerResponse = mGson.fromJson(jsonResponse, GetAuthResponse.class);
            // An empty reply makes Gson return null, so toString throws here and the catch-all
            // reports a general server error instead of result OK.
            LogUtils.info(context, TAG, "GetAuthResponse = " + baseServerResponse.toString());

            baseResponse = new BaseResponse(BaseResponse.OK, "", baseServerResponse);
        } catch (UnknownHostException ex) {
            LogUtils.error(context, TAG, "1.2) Occurred an Error to posting it, " + ex);
            baseResponse = new BaseResponse(BaseResponse.ERROR, context.getText(R.string.login_msg_wrong_server).toString(), null);
        } catch (Exception ex) {
            baseResponse = catchGeneralError(ex);
        }
        return baseResponse;
    }

    /**
     * This empty override replaces the base routing, so this task makes no listener callback.
     */
    @Override
    protected void onPostExecute(BaseResponse baseResponse) {

    }
}
