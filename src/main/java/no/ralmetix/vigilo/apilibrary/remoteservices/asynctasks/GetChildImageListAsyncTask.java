package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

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
            // An IOException is mapped to result 1 with the server error text, and a reply that is
            // not valid JSON to result 1 with the invalid response text. Other exceptions are not
            // caught.
            GetChildImageListResponse getChildImageListResponse = getChildImageListResponseFromService();
            baseResponse = new BaseResponse(BaseResponse.OK, "", getChildImageListResponse);
        } catch (IOException e) {
            LogUtils.error(context, TAG, e.toString());
            baseResponse = new BaseResponse(BaseResponse.ERROR, context.getText(R.string.server_error).toString(), null);
        } catch (JsonSyntaxException e) {
            LogUtils.error(context, TAG, e.toString());
            baseResponse = new BaseResponse(BaseResponse.ERROR, context.getText(R.string.server_invalid_response_error).toString(), null);
        }

        return baseResponse;
    }

    private GetChildImageListResponse getChildImageListResponseFromService() throws IOException {
        List<BaseParams> listParam = new ArrayList<BaseParams>();
        listParam.add(baseParams);

        BaseRequest baseRequest = new BaseRequest(context.getString(R.string.get_child_images), 1, listParam);
        String jsonRequest = mGson.toJson(baseRequest);

        // The request carries the token and private key, so its body is not logged
        LogUtils.info(context, TAG, "jsonRequest sent");

        String jsonResponse = HttpClientHelper.post(HttpClientHelper.getApiUrl(domain), jsonRequest, context);

        LogUtils.info(context, TAG, "jsonResponse = " + jsonResponse);

        // An empty body makes Gson return null, which is still wrapped as result 0; BaseAsyncTask
        // reports that to the listener as a failure.
        return mGson.fromJson(jsonResponse, GetChildImageListResponse.class);
    }

}
