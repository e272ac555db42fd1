package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import no.ralmetix.vigilo.apilibrary.R;
import no.ralmetix.vigilo.apilibrary.helpers.HttpClientHelper;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.GetChildImageListResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseRequest;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

/**
 * Fetches one child's image list, sending the caller's params as the only request parameter.
 */
public class GetChildImageListAsyncTask extends BaseAsyncTask {

    public static final String TAG = "GetChildImageListAsyncTask";

    public GetChildImageListAsyncTask(OnRequestListener onServiceClientListener,
                                     Context context,
                                     String domain,
                                     BaseParams baseParams) {
        super(onServiceClientListener, context, domain, baseParams);
    }

    @Override
    protected BaseResponse doInBackground(Void... voids) {
        BaseResponse baseResponse;

        try {
            // Only an IOException is mapped here, to result 1 with the server error text. Other
            // exceptions are not caught.
            GetChildImageListResponse getChildImageListResponse = getChildImageListResponseFromService();
            baseResponse = new BaseResponse(0, "", getChildImageListResponse);
        } catch (IOException e) {
            LogUtils.error(context, TAG, e.toString());
            baseResponse = new BaseResponse(1, context.getText(R.string.server_error).toString(), null);
        }

        return baseResponse;
    }

    private GetChildImageListResponse getChildImageListResponseFromService() throws IOException {
        List<BaseParams> listParam = new ArrayList<BaseParams>();
        listParam.add(baseParams);

        BaseRequest baseRequest = new BaseRequest(context.getString(R.string.get_child_images), 1, listParam);
        String jsonRequest = mGson.toJson(baseRequest);

        LogUtils.info(context, TAG, "jsonRequest = " + jsonRequest);

        String jsonResponse = HttpClientHelper.post(HttpClientHelper.getApiUrl(domain), jsonRequest, context);

        LogUtils.info(context, TAG, "jsonResponse = " + jsonResponse);

        // An empty body makes Gson return null, which is still wrapped as a success.
        return mGson.fromJson(jsonResponse, GetChildImageListResponse.class);
    }

}
