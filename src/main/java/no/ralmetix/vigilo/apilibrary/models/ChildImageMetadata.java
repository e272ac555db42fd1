/*
 * Model of one child image record, stored by ORMLite in the child_images_metadata table and passed
 * between Android components as a Parcelable. The column name constants can serve as query keys.
 * The no-argument constructor lets ORMLite build rows by reflection. writeToParcel and the Parcel
 * constructor must handle the five fields in the same order.
 */
package no.ralmetix.vigilo.apilibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "child_images_metadata")
public class ChildImageMetadata implements Parcelable {

    public static final String ID = "_id";

    public static final String SERVER_CHILD_ID = "serverChildId";

    public static final String SERVER_FILE_ID = "serverFileId";

    public static final String CAPTION = "caption";

    public static final String SERVER_CREATION_DATE = "serverCreationDate";

    /**
     * Primitive int, so a new object holds 0 until ORMLite's create assigns the generated key.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = SERVER_CHILD_ID)
    private String serverChildId;

    @DatabaseField(columnName = SERVER_FILE_ID)
    private String serverFileId;

    @DatabaseField(columnName = CAPTION)
    private String caption;

    @DatabaseField(columnName = SERVER_CREATION_DATE)
    private String serverCreationDate;

    public ChildImageMetadata() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout; reordering or adding a field needs the same change in
        // the Parcel constructor, or values land in the wrong fields.
        dest.writeInt(this.id);
        // writeString carries null through, so unset strings are still null after unparcelling.
        dest.writeString(this.serverChildId);
        dest.writeString(this.serverFileId);
        dest.writeString(this.caption);
        dest.writeString(this.serverCreationDate);
    }

    protected ChildImageMetadata(Parcel in) {
        this.id = in.readInt();
        this.serverChildId = in.readString();
        this.serverFileId = in.readString();
        this.caption = in.readString();
        this.serverCreationDate = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServerChildId() {
        return serverChildId;
    }

    public void setServerChildId(String serverChildId) {
        this.serverChildId = serverChildId;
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

    public String getServerCreationDate() {
        return serverCreationDate;
    }

    public void setServerCreationDate(String serverCreationDate) {
        this.serverCreationDate = serverCreationDate;
    }

    /**
     * Required by the Parcelable contract; Android looks up this static field to rebuild single
     * instances and arrays.
     */
    public static final Parcelable.Creator<ChildImageMetadata> CREATOR = new Parcelable.Creator<ChildImageMetadata>() {
        @Override
        public ChildImageMetadata createFromParcel(Parcel source) {
            return new ChildImageMetadata(source);
        }

        @Override
        public ChildImageMetadata[] newArray(int size) {
            return new ChildImageMetadata[size];
        }
    };

    /**
     * Meant for logging; unset fields print as the text null.
     */
    @Override
    public String toString() {
        return "ChildImageMetadata{" +
                "id=" + id +
                ", serverChildId='" + serverChildId + '\'' +
                ", serverFileId='" + serverFileId + '\'' +
                ", caption='" + caption + '\'' +
                ", serverCreationDate='" + serverCreationDate + '\'' +
                '}';
    }
}
