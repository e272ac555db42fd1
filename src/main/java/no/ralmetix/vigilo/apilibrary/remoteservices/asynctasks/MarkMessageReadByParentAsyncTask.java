/*
 * Tells the server that the parent has read one message. Once the reply parses, it marks the same
 * message as read in the local message table. The request carries the caller's params as its
 * single entry, with id 1 and a method name taken from a string resource. An unknown host yields
 * the wrong-server text, and any other exception yields the base class's general error.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import android.content.Context;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import no.ralmetix.vigilo.apilibrary.R;
import no.ralmetix.vigilo.apilibrary.daos.MessageDao;
import no.ralmetix.vigilo.apilibrary.helpers.HttpClientHelper;
import no.ralmetix.vigilo.apilibrary.models.Message;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.MarkMessageReadByParentResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseRequest;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.MarkMessageReadByParentParams;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

public class MarkMessageReadByParentAsyncTask extends BaseAsyncTask {

    private static final String TAG = MarkMessageReadByParentAsyncTask.class.getSimpleName();

    public MarkMessageReadByParentAsyncTask(OnRequestListener onRequestListener, Context inContext, String inDomain,
                                            BaseParams inParams) {
        super(onRequestListener, inContext, inDomain, inParams);

    }

    @Override
    protected BaseResponse doInBackground(Void... args) {
        BaseResponse responseAPI;
        try {

            Integer id = 1;
            List<BaseParams> baseParamsList = new ArrayList<>();
            baseParamsList.add(baseParams);

            BaseRequest request =
                    new BaseRequest(context.getString(R.string.mark_message_read_by_parent), id, baseParamsList);
            String json = mGson.toJson(request);

            String jsonResponse = HttpClientHelper.post(HttpClientHelper.getApiUrl(domain), json, context);
            LogUtils.info(context, TAG, "jsonResponse = " + jsonResponse);

            //get the response from the service
            MarkMessageReadByParentResponse responseService =
                    mGson.fromJson(jsonResponse, MarkMessageReadByParentResponse.class);

            //Mark as read local DB
            if (responseService != null) {
                // The local update depends only on the reply parsing to a non-null object; none of
                // its fields are checked. The cast requires MarkMessageReadByParentParams, and
                // another type throws ClassCastException, which the general catch handles.
                MarkMessageReadByParentParams params = (MarkMessageReadByParentParams) baseParams;
                MessageDao messageDao = new MessageDao(context);
                // updateStateRead receives a new Message that carries only the message id and the
                // read flag. Its other fields keep their defaults.
                Message message = new Message();
                message.setMessageId(params.getMessageId());
                message.setIsRead(true);
                messageDao.updateStateRead(message);
            }

            // OK is returned even when parsing gave null. In that case the local table is left
            // unchanged and the response carries a null body object.
            responseAPI = new BaseResponse(BaseResponse.OK, "", responseService);
        } catch (UnknownHostException e) {
            // This catch sits before the general catch, so an unresolved server name gives the
            // wrong-server message instead of the generic one.
            LogUtils.error(context, TAG, "Occurred an Error to posting it, " + e);
            responseAPI = new BaseResponse(BaseResponse.ERROR, context.getText(R.string.login_msg_wrong_server)
                    .toString(), null);
        } catch (Exception e) {
            responseAPI = catchGeneralError(e);
        }
        return responseAPI;
    }
}
