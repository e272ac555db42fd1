package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import android.content.Context;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import no.ralmetix.vigilo.apilibrary.R;
import no.ralmetix.vigilo.apilibrary.daos.MessageDao;
import no.ralmetix.vigilo.apilibrary.helpers.HttpClientHelper;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.ComposeMessageResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseRequest;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

public class ComposeMessageAsyncTask extends BaseAsyncTask {

    private static final String TAG = ComposeMessageAsyncTask.class.getSimpleName();

    public ComposeMessageAsyncTask(OnRequestListener onServiceClientListener, Context context, String domain, BaseParams baseParams) {
        super(onServiceClientListener, context, domain, baseParams);
    }

    @Override
    protected BaseResponse doInBackground(Void... voids) {
        BaseResponse baseResponse;
        try {
            Integer id = 1;
            List<BaseParams> listParam = new ArrayList<>();
            listParam.add(baseParams);
            // The request wraps the single params object in a list and always uses id 1.
            BaseRequest baseRequest = new BaseRequest(context.getString(R.string.compose_message), id, listParam);
            String jsonRequest = mGson.toJson(baseRequest);
            // The request carries the private key, so its body is not logged
            LogUtils.info(context, TAG, "Request sent");
            String jsonResponse = HttpClientHelper.post(HttpClientHelper.getApiUrl(domain), jsonRequest, context);
            LogUtils.info(context, TAG, "jsonResponse = " + jsonResponse);
            ComposeMessageResponse baseServerResponse = mGson.fromJson(jsonResponse, ComposeMessageResponse.class);
            //Save to Database
            MessageDao messageDao = new MessageDao(context);
            // Only the first returned message is stored. An empty result skips the database, but the
            // call still counts as success; a missing one is handed on only for an expired session.
            if (baseServerResponse != null && baseServerResponse.getResult() != null && baseServerResponse.getResult().length > 0) {
                messageDao.createMessage(baseServerResponse.getResult()[0]);
            } else if (baseServerResponse != null && baseServerResponse.getResult() == null && !isSessionInvalid(baseServerResponse)) {
                // A reply without a result fails, unless it tells of an expired session
                throw new IllegalStateException("No message in the reply: " + baseServerResponse.getError());
            }
            baseResponse = new BaseResponse(BaseResponse.OK, "", baseServerResponse);
        } catch (UnknownHostException ex) {
            LogUtils.error(context, TAG, "Occurred an Error to posting it, " + ex);
            // An unknown host is reported with the wrong-server login text instead of the generic
            // error.
            baseResponse = new BaseResponse(BaseResponse.ERROR, context.getText(R.string.login_msg_wrong_server).toString(), null);
        } catch (Exception ex) {
            baseResponse = catchGeneralError(ex);
        }

        return baseResponse;
    }
}
