/*
 * Static helpers for blocking HTTP calls through one shared OkHttpClient. getApiUrl and getFileUrl
 * build addresses from a domain, post sends JSON and returns the reply text, and get downloads a
 * file and passes the stream to FileStorageHelper. Both calls use execute, so they block the
 * calling thread and must run off Android's main thread.
 */
package no.ralmetix.vigilo.apilibrary.helpers;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import no.ralmetix.vigilo.api.library.utils.APIUtils;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP access for the service tasks. The URLs come from APIUtils, so this library reaches the
 * same server as NetworkingHelper, through the same setting.
 */
public abstract class HttpClientHelper {

    private static final String TAG = HttpClientHelper.class.getSimpleName();

    private static final MediaType JSON = MediaType.parse("application/json");

    /**
     * One client for every call, so all calls share its connection pool and threads, as OkHttp
     * clients are meant to be reused.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    public static String getApiUrl(String domain) {
        return APIUtils.serverAPIURL(domain);
    }

    /**
     * Download address of a server file, the same one NetworkingHelper uses for attachments.
     */
    public static String getFileUrl(String domain, Integer fileId) {
        // For example, fileId 42 gives the files URL followed by "/viewbyid/id/42".
        return APIUtils.serverFilesURL(domain) + "/viewbyid/id/" + fileId;
    }

    /**
     * Posts the JSON request and returns the reply body. An error status is only logged, because
     * the server reports errors as JSON in the body.
     */
    public static String post(String url, String json, Context context) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        // try-with-resources closes the response and returns its connection to the pool, even when
        // reading the body throws.
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                LogUtils.error(context, TAG, "The server returned the response code " + response.code());
            }
            // Runs even after an error status. Callers must look for an error in the returned JSON
            // instead of relying on an exception.
            return response.body().string();
        }
    }

    /**
     * Downloads the file at url into folderPath on external storage (see FileStorageHelper) and
     * returns the stored file.
     */
    public static File get(String url, String folderPath, String fileName) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Unlike post, a failed download throws, so an error reply is never stored as the
                // file.
                throw new IOException("The server returned the response code " + response.code() + " for " + url);
            }
            // The stream must be read completely inside the try, because closing the response also
            // closes the stream.
            return FileStorageHelper.storeFile(folderPath, fileName, response.body().byteStream());
        }
    }
}
