/*
 * Exposes the message operations of the remote API on top of the shared context and domain. Each
 * method wraps the caller's params in a new task of its own kind and executes it, returning at
 * once without a result. The outcome reaches the listener later through
 * BaseAsyncTask.onPostExecute on the main thread, so callers must not expect any state to change
 * before that callback.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices;

import android.content.Context;

import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.ComposeMessageAsyncTask;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.ComposeParentCommentAsyncTask;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetMessageAttachmentAsyncTask;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetMessageForParentAsyncTask;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.MarkMessageReadByParentAsyncTask;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.OnRequestListener;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;

public final class MessageServiceClient extends BaseServiceClient {

    public MessageServiceClient(Context context, String domain) {
        super(context, domain);
    }

    /**
     * Before the listener hears of success, the task stores in the local database the first
     * message the server returns.
     */
    public void composeMessage(BaseParams params, OnRequestListener onRequestListener) {
        ComposeMessageAsyncTask composeMessageAsyncTask =
                new ComposeMessageAsyncTask(onRequestListener, _context, _domain, params);
        composeMessageAsyncTask.execute();
    }

    /**
     * The params must be ComposeParentCommentParams, because the task casts them to read the owner
     * id once the server returns a comment. Any other type ends in a general server error.
     */
    public void composeParentComment(BaseParams params, OnRequestListener onRequestListener) {
        ComposeParentCommentAsyncTask composeParentCommentAsyncTask =
                new ComposeParentCommentAsyncTask(onRequestListener, _context, _domain, params);
        composeParentCommentAsyncTask.execute();
    }

    public void getMessageAttachment(BaseParams params, OnRequestListener onRequestListener) {
        GetMessageAttachmentAsyncTask getMessageAttachmentAsyncTask =
                new GetMessageAttachmentAsyncTask(onRequestListener, _context, _domain, params);
        getMessageAttachmentAsyncTask.execute();
    }

    public void getMessageForParent(BaseParams params, OnRequestListener onRequestListener) {
        GetMessageForParentAsyncTask getMessageForParentAsyncTask =
                new GetMessageForParentAsyncTask(onRequestListener, _context, _domain, params);
        getMessageForParentAsyncTask.execute();
    }

    public void markMessageReadByParent(BaseParams params, OnRequestListener onRequestListener) {
        MarkMessageReadByParentAsyncTask markMessageReadByParentAsyncTask =
                new MarkMessageReadByParentAsyncTask(onRequestListener, _context, _domain, params);
        markMessageReadByParentAsyncTask.execute();
    }
}
