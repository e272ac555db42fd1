/*
 * Starts the tasks that fetch child image lists, either from params the caller builds or for a
 * list of child ids that share one image budget. Each call creates a new task with the stored
 * context and domain and executes it at once. The result comes back only through the given
 * listener.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices;

import android.content.Context;

import java.util.List;

import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetChildImageListAsyncTask;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetChildrenImageListAsyncTask;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.OnRequestListener;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;

public final class ChildImageServiceClient extends BaseServiceClient {

    public ChildImageServiceClient(Context context, String domain) {
        super(context, domain);
    }

    public void getImageList(BaseParams params, OnRequestListener onRequestListener) {
        GetChildImageListAsyncTask getChildImagesAsyncTask =
                new GetChildImageListAsyncTask(onRequestListener, _context, _domain, params);
        getChildImagesAsyncTask.execute();
    }

    /**
     * The task splits maxImagesPerChild across the ids by integer division. For example, 10 over 3
     * children gives a limit of 3 per child.
     */
    public void getImageListOfChildren(List<Integer> childrenIds, int maxImagesPerChild, String token, String privateKey,
                                       OnRequestListener onRequestListener) {
        GetChildrenImageListAsyncTask getChildrenImagesAsyncTask =
                new GetChildrenImageListAsyncTask(onRequestListener, _context, _domain, childrenIds,
                        maxImagesPerChild, token, privateKey);
        getChildrenImagesAsyncTask.execute();
    }

}
