/*
 * Posts a parent comment to the domain's API URL, parses the reply and stores the returned comment
 * locally under the message it belongs to. The request wraps the single params object in a list,
 * with request id 1 and the method name taken from resources. An unknown host becomes the
 * wrong-server message, and any other exception a general server error; BaseAsyncTask routes the
 * outcome to the listener.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import android.content.Context;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import no.ralmetix.vigilo.apilibrary.R;
import no.ralmetix.vigilo.apilibrary.daos.MessageDao;
import no.ralmetix.vigilo.apilibrary.helpers.HttpClientHelper;
import no.ralmetix.vigilo.apilibrary.models.Comment;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.ComposeParentCommentResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseRequest;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.ComposeParentCommentParams;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

public class ComposeParentCommentAsyncTask extends BaseAsyncTask {

    private static final String TAG = ComposeParentCommentAsyncTask.class.getSimpleName();

    public ComposeParentCommentAsyncTask(OnRequestListener onServiceClientListener, Context context, String domain, BaseParams baseParams) {
        super(onServiceClientListener, context, domain, baseParams);
    }

    @Override
    protected BaseResponse doInBackground(Void... voids) {
        BaseResponse baseResponse;
        try {
            Integer id = 1;
            List<BaseParams> listParam = new ArrayList<>();
            listParam.add(baseParams);
            BaseRequest baseRequest = new BaseRequest(context.getString(R.string.compose_parent_comment), id, listParam);
            String jsonRequest = mGson.toJson(baseRequest);
            // The request carries the private key, so its body is not logged
            LogUtils.info(context, TAG, "Request sent");
            String jsonResponse = HttpClientHelper.post(HttpClientHelper.getApiUrl(domain), jsonRequest, context);
            LogUtils.info(context, TAG, "jsonResponse = " + jsonResponse);
            ComposeParentCommentResponse baseServerResponse = mGson.fromJson(jsonResponse, ComposeParentCommentResponse.class);

            //Save to Database. A reply that tells of an expired session, with no comment, is handed
            // on as it is, so that BaseAsyncTask can signal it.
            if (baseServerResponse != null && baseServerResponse.getResult() != null) {
                // The cast needs the task to be built with ComposeParentCommentParams. Any other
                // params type throws here, after the post has already been made, and the catch-all
                // below turns that into a general server error.
                ComposeParentCommentParams params = (ComposeParentCommentParams) baseParams;

                MessageDao messageDao = new MessageDao(context);
                Comment comment = baseServerResponse.getResult();
                // The string owner id is parsed as the message id, so "42" gives 42. A non-numeric
                // owner id throws NumberFormatException, which also ends as a general server
                // error.
                comment.setMessageId(Integer.parseInt(params.getOwnerId()));

                messageDao.createComment(comment);
            } else if (baseServerResponse != null && !isSessionInvalid(baseServerResponse)) {
                // Any other reply without a comment is a failed send
                throw new IllegalStateException("No comment in the reply: " + baseServerResponse.getError());
            }
            // Reached for a stored comment, for a session-expired reply, or for a null parse of an
            // empty body. BaseAsyncTask reports the last of these as a failure.
            baseResponse = new BaseResponse(BaseResponse.OK, "", baseServerResponse);
        } catch (UnknownHostException ex) {
            LogUtils.error(context, TAG, "Occurred an Error to posting it, " + ex);
            baseResponse = new BaseResponse(BaseResponse.ERROR, context.getText(R.string.login_msg_wrong_server).toString(), null);
        } catch (Exception ex) {
            baseResponse = catchGeneralError(ex);
        }

        return baseResponse;
    }
}
