/*
 * One set of fields serves two roles. OrmLite maps the three annotated fields to columns of the
 * attachments table, and the Parcelable methods write and read the same fields so that an
 * attachment can travel in an Intent or Bundle. The public constants name the columns, so queries
 * can use the same strings as the mapping.
 */
package no.ralmetix.vigilo.apilibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A file attached to a message, stored in table attachments and linked to its message through
 * message_id. Also passed between Android components as a Parcelable.
 */
@DatabaseTable(tableName = "attachments")
public final class Attachment implements Parcelable {

    /**
     * Public so that code querying this table names its columns with exactly the strings the
     * annotations use.
     */
    public static final String ATTACHMENT_ID_FIELD = "attachment_id";
    public static final String FILE_NAME_FIELD = "file_name";
    public static final String MESSAGE_ID_FIELD = "message_id";

    /**
     * The server's file id, used to download the file.
     */
    @DatabaseField(columnName = ATTACHMENT_ID_FIELD)
    private Integer attachmentId;

    @DatabaseField(columnName = FILE_NAME_FIELD)
    private String fileName;

    @DatabaseField(columnName = MESSAGE_ID_FIELD)
    private Integer messageId;

    /**
     * OrmLite needs a no-argument constructor to build rows.
     */
    public Attachment() {
    }

    public Integer getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(Integer attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Holds only the message's id, not a reference to the message, so the link is a plain integer
     * column.
     */
    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toString() {
        // Quotes around the file name keep an empty name visible, as [''].
        return "Attachment<" +
                "attachmentId[" + attachmentId + "]" +
                " fileName['" + fileName + "']" +
                " messageId[" + messageId + "]" +
                ">";
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing in the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id distinct from 0. The order must match the Parcel constructor.
        dest.writeValue(this.attachmentId);
        dest.writeString(this.fileName);
        dest.writeValue(this.messageId);
    }

    protected Attachment(Parcel in) {
        // Reads in the same order the values were written. readValue uses the Integer class loader
        // to rebuild the boxed value, and a null written earlier comes back as null.
        this.attachmentId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.fileName = in.readString();
        this.messageId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild attachments from a parcel;
     * newArray serves typed arrays of them.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
