/*
 * Loads the parent's reports and keeps only those whose category mentions "experience". Each kept
 * report gets its like state, like ids and image list from a second API call, and the reports are
 * returned as a Report array. doInBackground drives the chain: getReportList posts the list
 * request, parseJsonResult pulls out the result array, parseReportList filters and merges the
 * rows, and fetchReportDetails sends one detail request per report and fills in the rest. Report
 * and its nested ImageMetadata are Parcelable holders, so the result can travel in a Parcel.
 * Network failures map to the server-error text, and malformed JSON maps to the invalid-response
 * text.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.ralmetix.vigilo.apilibrary.R;
import no.ralmetix.vigilo.apilibrary.helpers.HttpClientHelper;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.GetReportListResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReportListAsyncTask extends BaseAsyncTask {
    public static final String TAG = "GetReportListAsyncTask";

    public GetReportListAsyncTask(OnRequestListener onServiceClientListener, Context inContext, String inDomain, BaseParams inParams) {
        super(onServiceClientListener, inContext, inDomain, inParams);
    }

    @Override
    protected BaseResponse doInBackground(Void... params) {
        BaseResponse response = null;

        // Only IOException and JSONException are turned into ERROR responses here; other
        // exceptions are not caught in this method.
        try {
            String reportListServerResponse = getReportList();
            JSONArray reportListJsonResult = parseJsonResult(reportListServerResponse);
            List<Report> reportList = parseReportList(reportListJsonResult);

            // The parsed reports are changed in place. Because one failing detail call throws, a
            // single bad report turns the whole result into an error.
            fetchReportDetails(reportList);

            GetReportListResponse apiResponse = new GetReportListResponse();
            apiResponse.setReports(reportList.toArray(new Report[reportList.size()]));
            response = new BaseResponse(BaseResponse.OK, "", apiResponse);
        } catch (IOException e) {
            e.printStackTrace();
            response = new BaseResponse(BaseResponse.ERROR, context.getText(R.string.server_error).toString(),
                    null);
        } catch (JSONException e) {
            e.printStackTrace();
            response = new BaseResponse(BaseResponse.ERROR,
                    context.getText(R.string.server_invalid_response_error).toString(), null);
        }

        return response;
    }

    /**
     * Each report costs one more POST, sent one after another on this background thread, so the
     * total time grows with the number of reports.
     */
    private void fetchReportDetails(List<Report> reportList) throws IOException, JSONException {
        for (Report report : reportList) {

            String reportDetail = getReportDetail(report.getServerId());
            JSONObject reportDetailResult = new JSONObject(reportDetail).getJSONObject("result");
            // getBoolean, getJSONArray and getString throw JSONException when a key is absent or
            // has an unusable type. So every detail reply must carry
            // logged_on_user_likes_exp_area, files and likes, every file must have an id and
            // image_caption, and every like must have an id.
            boolean like = reportDetailResult.getBoolean("logged_on_user_likes_exp_area");
            JSONArray imagesJsonArray = reportDetailResult.getJSONArray("files");
            JSONArray likesJsonArray = reportDetailResult.getJSONArray("likes");
            List<Report.ImageMetadata> imageMetadataList = new ArrayList<>();

            for (int i = 0; i < imagesJsonArray.length(); i++) {
                String serverFileId = imagesJsonArray.getJSONObject(i).getString("id");
                String caption = imagesJsonArray.getJSONObject(i).getString("image_caption");

                Report.ImageMetadata imageMetadata = new Report.ImageMetadata();
                imageMetadata.setServerId(serverFileId);
                imageMetadata.setCaption(caption);

                imageMetadataList.add(imageMetadata);
            }

            List<String> likeIds = new ArrayList<>();
            for (int i = 0; i < likesJsonArray.length(); i++) {
                String likeId = likesJsonArray.getJSONObject(i).getString("id");
                likeIds.add(likeId);
            }

            report.setLikeIds(likeIds);
            report.setLike(like);
            report.setImages(imageMetadataList);
        }
    }

    private List<Report> parseReportList(JSONArray jsonArray) throws JSONException {
        // contains is a case-sensitive substring match. A category that merely includes
        // "experience" passes, and one spelled with a capital E does not.
        JSONArray experienceReports = new JSONArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject report = jsonArray.getJSONObject(i);

            if (report.getString("category").contains("experience")) {
                experienceReports.put(report);
            }
        }

        // The list endpoint can return the same report once per child, so this map gathers every
        // child id under its report id before any Report is built. For rows (id 7, child 3), (id
        // 7, child 5) and (id 9, child 3), it ends up holding 7 with [3, 5] and 9 with [3].
        Map<String, List<String>> reportsChildren = new HashMap<>();

        for (int i = 0; i < experienceReports.length(); i++) {
            JSONObject report = experienceReports.getJSONObject(i);

            String reportId = report.getString("id");
            String childId = report.getString("childid");

            List<String> currentChildren = reportsChildren.get(reportId);

            if (currentChildren == null) {
                List<String> children = new ArrayList<>();
                children.add(childId);
                reportsChildren.put(reportId, children);
            } else {
                currentChildren.add(childId);
            }
        }

        List<Report> reportList = new ArrayList<>();

        List<String> completedIds = new ArrayList<>();

        // One Report is built per distinct id, in first-seen order. Description, title, category
        // and date come from the first row with that id. With the rows above, the result is report
        // 7 followed by report 9.
        for (int i = 0; i < experienceReports.length(); i++) {
            JSONObject report = experienceReports.getJSONObject(i);

            String serverId = report.getString("id");

            // Later rows for an id already built are skipped, because their child ids are already
            // in the map.
            if (completedIds.contains(serverId)) continue;

            completedIds.add(serverId);

            String description = report.getString("description");
            String title = report.getString("content");
            String category = report.getString("category");
            String creationDate = report.getString("date");

            // optJSONObject returns null when main_image is missing or is not an object. The
            // report then gets a null main image id instead of throwing.
            JSONObject mainImageFileJsonObject = report.optJSONObject("main_image");

            String mainImageFileId = mainImageFileJsonObject != null ? mainImageFileJsonObject.getString("id") : null;

            // This is not null, because the grouping loop put every id from experienceReports into
            // the map.
            List<String> childIds = reportsChildren.get(serverId);

            Report reportItem = new Report();
            reportItem.setServerId(serverId);
            reportItem.setDescription(description);
            reportItem.setTitle(title);
            reportItem.setCategory(category);
            reportItem.setCreationDate(creationDate);
            reportItem.setMainImageFileId(mainImageFileId);
            reportItem.setChildIds(childIds);

            reportList.add(reportItem);
        }
        return reportList;
    }

    private JSONArray parseJsonResult(String serverResponse) throws JSONException {
        // Throws JSONException when result is missing or is not an array. This is how a reply
        // without a list reaches the invalid-response message.
        return new JSONObject(serverResponse).getJSONArray("result");
    }

    private String getReportList() throws IOException {
        List<BaseParams> baseParamsList = new ArrayList<>();
        baseParamsList.add(baseParams);

        // The request id is fixed at 1, and the caller's params object is the single entry in the
        // params list.
        BaseRequest request = new BaseRequest("getReportsForParent", 1, baseParamsList);
        String json = mGson.toJson(request);

        return HttpClientHelper.post(HttpClientHelper.getApiUrl(domain), json, context);
    }

    private String getReportDetail(String serverId) throws IOException {
        // The detail request reuses only the private key from the caller's params, not the whole
        // params object.
        String json = createRequestForReportDetail(serverId, baseParams.getPrivateKey());
        return HttpClientHelper.post(HttpClientHelper.getApiUrl(domain), json, context);
    }

    private String createRequestForReportDetail(String serverId, String privateKey) {
        JSONObject object = new JSONObject();

        String json = null;

        try {
            // params is an array of two separate objects, one holding private_key and one holding
            // experienceAreaId, for example [{"private_key": …}, {"experienceAreaId": "7"}]. If
            // building it throws, the method returns null.
            json = object.put("method", "getExperienceArea")
                    .put("id", 1)
                    .put("params", new JSONArray()
                            .put(new JSONObject().put("private_key", privateKey))
                            .put(new JSONObject().put("experienceAreaId", serverId))
                    ).toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Holder filled first by parseReportList and then by fetchReportDetails. likeIds and images
     * stay null until the detail step sets them.
     */
    public static class Report implements Parcelable {
        private String serverId;
        private String description;
        private String title;
        private String category;
        private String creationDate;
        private String mainImageFileId;
        private boolean like;
        private List<String> childIds;
        private List<String> likeIds;
        private List<ImageMetadata> images;

        public Report() {
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them. Adding or moving a field
         * means changing both methods together.
         */
        protected Report(Parcel in) {
            serverId = in.readString();
            description = in.readString();
            title = in.readString();
            category = in.readString();
            creationDate = in.readString();
            mainImageFileId = in.readString();
            // The boolean travels as one byte: 1 for true, 0 for false.
            like = in.readByte() != 0;
            childIds = in.createStringArrayList();
            likeIds = in.createStringArrayList();
            images = in.createTypedArrayList(ImageMetadata.CREATOR);
        }

        /**
         * Parcel uses this static CREATOR to rebuild single Reports and arrays of them.
         */
        public static final Creator<Report> CREATOR = new Creator<Report>() {
            @Override
            public Report createFromParcel(Parcel in) {
                return new Report(in);
            }

            @Override
            public Report[] newArray(int size) {
                return new Report[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(serverId);
            dest.writeString(description);
            dest.writeString(title);
            dest.writeString(category);
            dest.writeString(creationDate);
            dest.writeString(mainImageFileId);
            dest.writeByte((byte) (like ? 1 : 0));
            dest.writeStringList(childIds);
            dest.writeStringList(likeIds);
            // writeTypedList pairs with createTypedArrayList(ImageMetadata.CREATOR) in the reading
            // constructor, so the list type and order must stay matched.
            dest.writeTypedList(images);
        }

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getMainImageFileId() {
            return mainImageFileId;
        }

        public void setMainImageFileId(String mainImageFileId) {
            this.mainImageFileId = mainImageFileId;
        }

        public boolean isLike() {
            return like;
        }

        public void setLike(boolean like) {
            this.like = like;
        }

        public List<String> getChildIds() {
            return childIds;
        }

        public void setChildIds(List<String> childIds) {
            this.childIds = childIds;
        }

        public List<String> getLikeIds() {
            return likeIds;
        }

        public void setLikeIds(List<String> likeIds) {
            this.likeIds = likeIds;
        }

        public List<ImageMetadata> getImages() {
            return images;
        }

        public void setImages(List<ImageMetadata> images) {
            this.images = images;
        }

        @Override
        public String toString() {
            return "Report{" +
                    "serverId='" + serverId + '\'' +
                    ", description='" + description + '\'' +
                    ", title='" + title + '\'' +
                    ", category='" + category + '\'' +
                    ", creationDate='" + creationDate + '\'' +
                    ", mainImageFileId='" + mainImageFileId + '\'' +
                    ", like=" + like +
                    ", childIds=" + childIds +
                    ", likeIds=" + likeIds +
                    ", images=" + images +
                    '}';
        }

        /**
         * Holds the server file id and caption of one entry from a report's files array. It is
         * parcelled as two strings in the same order on write and read.
         */
        public static class ImageMetadata implements Parcelable {
            private String serverId;
            private String caption;

            public ImageMetadata() {
            }

            protected ImageMetadata(Parcel in) {
                serverId = in.readString();
                caption = in.readString();
            }

            public static final Creator<ImageMetadata> CREATOR = new Creator<ImageMetadata>() {
                @Override
                public ImageMetadata createFromParcel(Parcel in) {
                    return new ImageMetadata(in);
                }

                @Override
                public ImageMetadata[] newArray(int size) {
                    return new ImageMetadata[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(serverId);
                dest.writeString(caption);
            }

            public String getServerId() {
                return serverId;
            }

            public void setServerId(String serverId) {
                this.serverId = serverId;
            }

            public String getCaption() {
                return caption;
            }

            public void setCaption(String caption) {
                this.caption = caption;
            }

            @Override
            public String toString() {
                return "ImageMetadata{" +
                        "serverId='" + serverId + '\'' +
                        ", caption='" + caption + '\'' +
                        '}';
            }
        }
    }
}
