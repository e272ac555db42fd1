/*
 * Fetches image lists for several children by sending one request per child id in turn, then
 * merges the returned image metadata into a single GetChildImageListResponse. Each request gets
 * its own params with the child id, a share of the overall image limit, and the caller's token and
 * private key. The first IOException or invalid reply stops the loop and becomes the whole result;
 * otherwise the merged response is reported as result OK through BaseAsyncTask.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.ralmetix.vigilo.apilibrary.R;
import no.ralmetix.vigilo.apilibrary.helpers.HttpClientHelper;
import no.ralmetix.vigilo.apilibrary.models.ChildImageMetadata;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.GetChildImageListResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseRequest;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.GetChildImageListParams;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

public class GetChildrenImageListAsyncTask extends BaseAsyncTask {

    public static final String TAG = "GetChildrenImageListAsyncTask";
    private final List<Integer> childrenIds;
    private final int maxImagesPerChild;
    private final String token;
    private final String privateKey;

    public GetChildrenImageListAsyncTask(OnRequestListener onServiceClientListener,
                                         Context context, String domain,
                                         List<Integer> childrenIds,
                                         int maxImagesPerChild,
                                         String token,
                                         String privateKey) {
        // Passes null params because the params for each child are built in doInBackground, so the
        // base baseParams field stays null for this task.
        super(onServiceClientListener, context, domain, null);
        this.childrenIds = childrenIds;
        this.maxImagesPerChild = maxImagesPerChild;
        this.token = token;
        this.privateKey = privateKey;
    }

    @Override
    protected BaseResponse doInBackground(Void... voids) {
        // Stays null until a request fails, so a null value after the loop means every child
        // succeeded.
        BaseResponse baseResponse = null;
        List<GetChildImageListResponse> getChildImageListResponses = new ArrayList<>();

        // An empty id list skips the loop and yields result OK with an empty image array.
        for (Integer childId : childrenIds) {
            GetChildImageListParams getChildImageListParams = new GetChildImageListParams();
            getChildImageListParams.setChildId(childId.longValue());
            // Integer division splits the total evenly and drops the remainder: 10 images over 3
            // children gives a limit of 3 each, 9 in all. With more children than images, each
            // limit is 0. The size check only guards against division by zero, a case the loop
            // never reaches with an empty list.
            getChildImageListParams.setLimit(maxImagesPerChild / (childrenIds.size() != 0 ? childrenIds.size() : 1));
            getChildImageListParams.setToken(token);
            getChildImageListParams.setPrivateKey(privateKey);

            try {
                GetChildImageListResponse response = getChildImageListResponseFromService(getChildImageListParams);
                // An empty body or a reply without the image array, such as an error object, is
                // an invalid response like one that does not parse.
                if (response == null || response.getChildImageMetadataList() == null) {
                    throw new JsonSyntaxException("No image list in the reply");
                }
                getChildImageListResponses.add(response);
            } catch (IOException e) {
                LogUtils.error(context, TAG, e.toString());
                baseResponse = new BaseResponse(
                        BaseResponse.ERROR, context.getText(R.string.server_error).toString(), null);
                // Stops at the first failure. Responses already gathered for earlier children are
                // dropped, and the listener sees only the error.
                break;
            } catch (JsonSyntaxException e) {
                LogUtils.error(context, TAG, e.toString());
                baseResponse = new BaseResponse(BaseResponse.ERROR, context.getText(R.string.server_invalid_response_error).toString(), null);
                break;
            }
        }

        if (baseResponse == null) {
            // The merged array keeps the children in request order and each child's images in
            // their own order.
            GetChildImageListResponse finalResponse = mergeResponses(getChildImageListResponses);
            baseResponse = new BaseResponse(BaseResponse.OK, "", finalResponse);
        }

        return baseResponse;
    }

    private GetChildImageListResponse getChildImageListResponseFromService(BaseParams baseParams) throws IOException, JsonSyntaxException {
        List<BaseParams> listParam = new ArrayList<BaseParams>();
        listParam.add(baseParams);

        BaseRequest baseRequest = new BaseRequest(context.getString(R.string.get_child_images), 1, listParam);
        String jsonRequest = mGson.toJson(baseRequest);

        // The request carries the token and private key, so its body is not logged
        LogUtils.info(context, TAG, "jsonRequest sent");

        String jsonResponse = HttpClientHelper.post(HttpClientHelper.getApiUrl(domain), jsonRequest, context);

        LogUtils.info(context, TAG, "jsonResponse = " + jsonResponse);

        return mGson.fromJson(jsonResponse, GetChildImageListResponse.class);
    }

    /**
     * Concatenates the image arrays of all responses and carries over nothing else. The merged
     * response gets id "1" and no error, so BaseAsyncTask's session check cannot fire for it.
     */
    private GetChildImageListResponse mergeResponses(List<GetChildImageListResponse> getChildImageListResponses) {
        List<ChildImageMetadata> childImageMetadataList = new ArrayList<>();

        for (GetChildImageListResponse response : getChildImageListResponses) {
            ChildImageMetadata[] childImagesMetadata = response.getChildImageMetadataList();
            childImageMetadataList.addAll(Arrays.asList(childImagesMetadata));
        }

        GetChildImageListResponse response = new GetChildImageListResponse();
        response.setId("1");
        response.setError(null);

        // Sized to the list so that toArray fills this array in place rather than allocating a new
        // one.
        ChildImageMetadata[] childImageMetadataArray = new ChildImageMetadata[childImageMetadataList.size()];
        childImageMetadataList.toArray(childImageMetadataArray);

        response.setChildImageMetadataList(childImageMetadataArray);

        return response;
    }

}
