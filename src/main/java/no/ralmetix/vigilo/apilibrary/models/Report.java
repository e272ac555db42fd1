/*
 * Defines a report row for the ORMLite table reports, plus three link tables that tie likes,
 * children and image captions to a report by its server id string. Each of the four classes is a
 * Parcelable whose writeToParcel and protected Parcel constructor must handle the same fields in
 * the same order, with a static CREATOR that Android uses to rebuild it. Report keeps its own
 * generated integer key apart from the server id. The nested rows point at a report through
 * SERVER_REPORT_ID, never through that local key.
 */
package no.ralmetix.vigilo.apilibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "reports")
public class Report implements Parcelable {

    public static final String ID = "_id";
    public static final String SERVER_REPORT_ID = "server_report_id";
    public static final String DESCRIPTION = "description";
    public static final String TITLE = "title";
    public static final String CATEGORY = "category";
    public static final String CREATION_DATE = "server_creation_date";
    public static final String MAIN_IMAGE_FILE_ID = "main_image_file_id";
    public static final String LIKE = "like";

    /**
     * Because the key is a primitive, it reads 0 until ORMLite assigns the generated key on
     * create. It is also written to the parcel, so a copy keeps whatever key the source had.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = SERVER_REPORT_ID)
    private String serverReportId;

    @DatabaseField(columnName = DESCRIPTION)
    private String description;

    @DatabaseField(columnName = TITLE)
    private String title;

    @DatabaseField(columnName = CATEGORY)
    private String category;

    /**
     * The creation date is kept as received text and never parsed into a date, so any ordering by
     * this column compares strings.
     */
    @DatabaseField(columnName = CREATION_DATE)
    private String creationDate;

    @DatabaseField(columnName = MAIN_IMAGE_FILE_ID)
    private String mainImageFileId;

    /**
     * This is a primitive, so it stays false until set.
     */
    @DatabaseField(columnName = LIKE)
    private boolean like;

    /**
     * ORMLite builds a Report from a row through this no-argument constructor.
     */
    public Report() {}

    /**
     * Reads in writeToParcel's order. The last value is a single byte in which any nonzero value
     * means liked.
     */
    protected Report(Parcel in) {
        this.id = in.readInt();
        this.serverReportId = in.readString();
        this.description = in.readString();
        this.title = in.readString();
        this.category = in.readString();
        this.creationDate = in.readString();
        this.mainImageFileId = in.readString();
        this.like = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServerReportId() {
        return serverReportId;
    }

    public void setServerReportId(String serverReportId) {
        this.serverReportId = serverReportId;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the contract with the Parcel constructor, so a new field must go at
        // the same position in both.
        dest.writeInt(this.id);
        dest.writeString(this.serverReportId);
        dest.writeString(this.description);
        dest.writeString(this.title);
        dest.writeString(this.category);
        dest.writeString(this.creationDate);
        dest.writeString(this.mainImageFileId);
        // Writes like as one byte, 1 for true and 0 for false, which the constructor's nonzero
        // check turns back into the boolean.
        dest.writeByte(this.like ? (byte) 1 : (byte) 0);
    }

    /**
     * Android finds this field by name to recreate a Report from a Parcel and to allocate Report
     * arrays.
     */
    public static final Parcelable.Creator<Report> CREATOR = new Parcelable.Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel in) {
            return new Report(in);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };


    /**
     * Records one like on a report. serverReportId holds the report's server id and serverLikeId
     * holds the like's own server id, and neither column is marked as an id.
     */
    @DatabaseTable(tableName = "report_likes")
    public static class ReportLike implements Parcelable {

        public static final String SERVER_REPORT_ID = "server_report_id";
        public static final String SERVER_LIKE_ID = "server_like_id";

        @DatabaseField(columnName = SERVER_REPORT_ID)
        private String serverReportId;

        @DatabaseField(columnName = SERVER_LIKE_ID)
        private String serverLikeId;

        public ReportLike() {}

        /**
         * Reads the two strings in the order writeToParcel writes them, report id first and then
         * like id.
         */
        protected ReportLike(Parcel in) {
            this.serverReportId = in.readString();
            this.serverLikeId = in.readString();
        }

        public String getServerReportId() {
            return serverReportId;
        }

        public void setServerReportId(String serverReportId) {
            this.serverReportId = serverReportId;
        }

        public String getServerLikeId() {
            return serverLikeId;
        }

        public void setServerLikeId(String serverLikeId) {
            this.serverLikeId = serverLikeId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.serverReportId);
            dest.writeString(this.serverLikeId);
        }

        public static final Parcelable.Creator<ReportLike> CREATOR = new Parcelable.Creator<ReportLike>() {
            @Override
            public ReportLike createFromParcel(Parcel in) {
                return new ReportLike(in);
            }

            @Override
            public ReportLike[] newArray(int size) {
                return new ReportLike[size];
            }
        };
    }


    /**
     * Links one report to one child by their two server id strings, so a report with several
     * children takes one row per child.
     */
    @DatabaseTable(tableName = "report_children")
    public static class ReportChild implements Parcelable {

        public static final String SERVER_REPORT_ID = "server_report_id";
        public static final String SERVER_CHILD_ID = "server_child_id";

        @DatabaseField(columnName = SERVER_REPORT_ID)
        private String serverReportId;

        @DatabaseField(columnName = SERVER_CHILD_ID)
        private String serverChildId;

        public ReportChild() {}

        /**
         * Uses the same order as writeToParcel below, report id before child id. Because both
         * values are strings, swapping the order on one side would silently swap the ids.
         */
        protected ReportChild(Parcel in) {
            this.serverReportId = in.readString();
            this.serverChildId = in.readString();
        }

        public String getServerReportId() {
            return serverReportId;
        }

        public void setServerReportId(String serverReportId) {
            this.serverReportId = serverReportId;
        }

        public String getServerChildId() {
            return serverChildId;
        }

        public void setServerChildId(String serverChildId) {
            this.serverChildId = serverChildId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.serverReportId);
            dest.writeString(this.serverChildId);
        }

        public static final Parcelable.Creator<ReportChild> CREATOR = new Parcelable.Creator<ReportChild>() {
            @Override
            public ReportChild createFromParcel(Parcel in) {
                return new ReportChild(in);
            }

            @Override
            public ReportChild[] newArray(int size) {
                return new ReportChild[size];
            }
        };
    }


    /**
     * Holds the caption for one image of a report, keyed by the report's server id and the image's
     * server file id.
     */
    @DatabaseTable(tableName = "report_images_metadata")
    public static class ReportImageMetadata implements Parcelable {

        public static final String SERVER_REPORT_ID = "server_report_id";
        public static final String SERVER_FILE_ID = "server_file_id";
        public static final String CAPTION = "caption";

        @DatabaseField(columnName = SERVER_REPORT_ID)
        private String serverReportId;

        @DatabaseField(columnName = SERVER_FILE_ID)
        private String serverFileId;

        @DatabaseField(columnName = CAPTION)
        private String caption;

        public ReportImageMetadata() {}

        /**
         * Reads three strings in writeToParcel's order: report id, file id, caption. Any of them
         * may be null, since writeString and readString carry null through.
         */
        protected ReportImageMetadata(Parcel in) {
            this.serverReportId = in.readString();
            this.serverFileId = in.readString();
            this.caption = in.readString();
        }

        public String getServerReportId() {
            return serverReportId;
        }

        public void setServerReportId(String serverReportId) {
            this.serverReportId = serverReportId;
        }

        public String getServerFileId() {
            return serverFileId;
        }

        public void setServerFileId(String serverFileId) {
            this.serverFileId = serverFileId;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.serverReportId);
            dest.writeString(this.serverFileId);
            dest.writeString(this.caption);
        }

        public static final Parcelable.Creator<ReportImageMetadata> CREATOR = new Parcelable.Creator<ReportImageMetadata>() {
            @Override
            public ReportImageMetadata createFromParcel(Parcel in) {
                return new ReportImageMetadata(in);
            }

            @Override
            public ReportImageMetadata[] newArray(int size) {
                return new ReportImageMetadata[size];
            }
        };
    }
}
