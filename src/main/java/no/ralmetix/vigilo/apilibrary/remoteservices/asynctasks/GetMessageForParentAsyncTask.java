/*
 * Fetches the parent's messages from the API, replaces the whole local message table with them,
 * and returns the list as read back from the database. getMessagesFromTheService builds and posts
 * the request, and it turns a "no messages" reply into an empty array. doInBackground then clears
 * the table, inserts each message and reads the table again. An unknown host maps to the
 * wrong-server text, and any other failure goes to the base class's general error handler.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import android.content.Context;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import no.ralmetix.vigilo.apilibrary.R;
import no.ralmetix.vigilo.apilibrary.daos.MessageDao;
import no.ralmetix.vigilo.apilibrary.helpers.HttpClientHelper;
import no.ralmetix.vigilo.apilibrary.models.Message;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.GetMessageForParentResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseRequest;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageForParentAsyncTask extends BaseAsyncTask {

    private static final String TAG = GetMessageForParentAsyncTask.class.getSimpleName();

    public GetMessageForParentAsyncTask(OnRequestListener onRequestListener, Context inContext, String inDomain,
                                        BaseParams inParams) {
        super(onRequestListener, inContext, inDomain, inParams);

    }

    @Override
    protected BaseResponse doInBackground(Void... args) {
        BaseResponse responseAPI;
        try {
            //Get a list of message from the service
            GetMessageForParentResponse responseService = getMessagesFromTheService();
            // A reply with an error object and no list fails here, before the table is cleared
            if (responseService.getResult() == null) {
                // Throwing a JSONException routes this case through the general error handler, the
                // same path as a malformed reply.
                throw new JSONException("No messages in the reply: " + responseService.getError());
            }

            //clear table and update again
            MessageDao messageDao = new MessageDao(context);
            // The table is cleared only after a usable reply, so a network or parse failure
            // earlier leaves the previously stored messages in place.
            messageDao.clearMessageTable();
            LogUtils.info(context, TAG, "Count [" + messageDao.getCountOfMessages() + "]");

            //save the messages into the database
            for (Message message : responseService.getResult()) {
                messageDao.createMessage(message);
            }
            LogUtils.info(context, TAG, "Count - SERVER [" + messageDao.getCountOfMessages() + "]");

            //Return the messages as read back from the local database
            responseService.setResult(messageDao.getMessages().toArray(
                    new Message[responseService.getResult().length]));
            // toArray fills the server-sized array when the database rows fit in it, so this
            // length is never below the server count. When fewer rows come back, the trailing
            // slots hold nulls.
            LogUtils.info(context, TAG, "Count - LOCAL DB [" + responseService.getResult().length + "]");

            responseAPI = new BaseResponse(BaseResponse.OK, "", responseService);
        } catch (UnknownHostException e) {
            // This catch must stay ahead of the general Exception catch, which would otherwise
            // take it. It gives the user the wrong-server message instead of the generic error.
            LogUtils.error(context, TAG, "Occurred an Error to posting it, " + e);
            responseAPI = new BaseResponse(BaseResponse.ERROR, context.getText(R.string.login_msg_wrong_server)
                    .toString(), null);
        } catch (Exception e) {
            responseAPI = catchGeneralError(e);
        }
        return responseAPI;
    }

    /**
     * Get messages
     *
     * @return list of the list of message
     */
    private GetMessageForParentResponse getMessagesFromTheService() throws IOException, JSONException {
        //get the response of the service
        String server = HttpClientHelper.getApiUrl(domain);
        LogUtils.info(context, TAG, "URL = " + server);

        // The request id is fixed at 1, and the params list holds only the caller's params object.
        Integer id = 1;
        List<BaseParams> baseParamsList = new ArrayList<>();
        baseParamsList.add(baseParams);

        // The server method name comes from a string resource, so editing that resource changes
        // which method is called.
        BaseRequest request = new BaseRequest(context.getString(R.string.get_messages_for_parent), id, baseParamsList);
        String json = mGson.toJson(request);

        String jsonResponse = HttpClientHelper.post(server, json, context);
        LogUtils.info(context, TAG, "jsonResponse = " + jsonResponse);

        JSONObject jsonObject = new JSONObject(jsonResponse);
        // getString throws JSONException if either key is missing. It renders a JSON null as the
        // text "null", which the check below compares against.
        String result = jsonObject.getString("result");
        String error = jsonObject.getString("error");
        LogUtils.info(context, TAG, "result = " + result);
        LogUtils.info(context, TAG, "result = " + error);

        GetMessageForParentResponse responseService;

        //This is a special case, the service only return if is not mistake 0 results
        if (result.equals("false") && error.equals("null")) {
            // A reply with result false and a null error means the parent has no messages. An
            // empty array is returned so Gson is never asked to read false as a message array. Any
            // other reply goes to Gson. One carrying an error and no list leaves the result null,
            // which doInBackground rejects.
            responseService = new GetMessageForParentResponse();
            Message[] messages = new Message[0];
            responseService.setResult(messages);
        } else {
            //get the response from the service
            responseService = mGson.fromJson(jsonResponse, GetMessageForParentResponse.class);
        }

        return responseService;
    }
}
