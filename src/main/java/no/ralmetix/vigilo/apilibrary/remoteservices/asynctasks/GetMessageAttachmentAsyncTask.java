/*
 * Downloads one message attachment on a background thread and returns the stored file wrapped in
 * an OK response. The attachment comes from the GetMessageAttachmentParams given at construction,
 * so the caller must pass that params type. Any failure, including a params object of another
 * type, becomes the base class's general error response.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import android.content.Context;

import java.io.File;

import no.ralmetix.vigilo.apilibrary.helpers.HttpClientHelper;
import no.ralmetix.vigilo.apilibrary.models.Attachment;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.GetMessageAttachmentResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.GetMessageAttachmentParams;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

public class GetMessageAttachmentAsyncTask extends BaseAsyncTask {

    private static final String TAG = GetMessageAttachmentAsyncTask.class.getSimpleName();

    public GetMessageAttachmentAsyncTask(OnRequestListener onRequestListener, Context inContext,
                                         String inDomain, BaseParams inParams) {
        super(onRequestListener, inContext, inDomain, inParams);

    }

    @Override
    protected BaseResponse doInBackground(Void... args) {
        BaseResponse responseAPI;
        try {
            GetMessageAttachmentParams params = (GetMessageAttachmentParams) baseParams;
            Attachment attachment = params.getAttachment();
            // The attachment id prefix keeps two attachments with the same file name apart.
            // File.getName() keeps only the last path segment, so a name "a/b/report.pdf" with id
            // 42 is stored as "42_report.pdf". String.valueOf turns a null name into the text
            // "null".
            String filename = attachment.getAttachmentId() + "_"
                    + new File(String.valueOf(attachment.getFileName())).getName();
            String url = HttpClientHelper.getFileUrl(domain, attachment.getAttachmentId());
            LogUtils.info(context, TAG, "URL = " + url);
            // The download is written into the "VigiloAttachments" folder under the built name,
            // and the returned File is what the caller receives.
            File fileStored = HttpClientHelper.get(url, "VigiloAttachments", filename);

            GetMessageAttachmentResponse responseService = new GetMessageAttachmentResponse();
            responseService.setFile(fileStored);
            responseAPI = new BaseResponse(BaseResponse.OK, "", responseService);
        } catch (Exception e) {
            responseAPI = catchGeneralError(e);
        }
        return responseAPI;
    }
}
