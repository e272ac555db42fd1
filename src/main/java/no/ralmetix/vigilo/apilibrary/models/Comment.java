/*
 * Model of a comment on a message, persisted by ORMLite in the comments table and passed between
 * components as a Parcelable. Java field names differ from their column names: contentComment
 * lives in column comment and creationDate in column created, so queries should use the constants.
 * Every non-string field is boxed so it can be null. The parcel code keeps those nulls through
 * writeValue and a -1 marker for the date.
 */
package no.ralmetix.vigilo.apilibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "comments")
public final class Comment implements Parcelable {

    public static final String ID_FIELD = "comment_id";

    public static final String MESSAGE_ID_FIELD = "message_id";

    public static final String CONTENT_FIELD = "comment";

    public static final String TITLE_FIELD = "title";

    public static final String IS_OWNER_FIELD = "comment_sender_owner";

    public static final String CREATION_DATE_FIELD = "created";

    public static final String SENDER_FIELD = "sender";

    public static final String OWNER_ID_FIELD = "fk_comment_sender_owner_id";

    /**
     * Boxed so that a comment not yet inserted has a null id; ORMLite fills it on create.
     */
    @DatabaseField(columnName = ID_FIELD, generatedId = true)
    private Integer id;

    /**
     * A plain integer column, not an ORMLite foreign object, so loading a comment does not load
     * its message.
     */
    @DatabaseField(columnName = MESSAGE_ID_FIELD)
    private Integer messageId;

    @DatabaseField(columnName = CONTENT_FIELD)
    private String contentComment;

    @DatabaseField(columnName = TITLE_FIELD)
    private String titleComment;

    /**
     * Boxed Boolean column that may hold null as well as true or false.
     */
    @DatabaseField(columnName = IS_OWNER_FIELD)
    private Boolean isOwner;

    @DatabaseField(columnName = CREATION_DATE_FIELD)
    private Date creationDate;

    @DatabaseField(columnName = SENDER_FIELD)
    private String sender;

    @DatabaseField(columnName = OWNER_ID_FIELD)
    private Integer ownerId;

    public Comment() {
    }

    public String getContentComment() {
        return contentComment;
    }

    public void setContentComment(String contentComment) {
        this.contentComment = contentComment;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(Boolean isOwner) {
        this.isOwner = isOwner;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public Integer getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public String getTitleComment() {
        return titleComment;
    }

    public void setTitleComment(String titleComment) {
        this.titleComment = titleComment;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    @Override
    public String toString() {
        // Puts each field on its own line for log output; id is left out.
        return "Comment<" +
                "\nmessageId['" + messageId + "']" +
                "\ncontentComment['" + contentComment + "']" +
                "\ntitleComment['" + titleComment + "']" +
                "\nisOwner[" + isOwner + "]" +
                "\ncreationDate[" + creationDate + "]" +
                "\nsender['" + sender + "']" +
                "\nownerId[" + ownerId + "]" +
                "\n>\n";
    }

    /**
     * Ignores the object's own fields. It returns true only when the argument equals "parents"
     * exactly, case-sensitively, and false otherwise. A null argument throws NullPointerException,
     * and the result is not stored in isOwner.
     */
    public Boolean isOwner(String messageSenderOwner) {
        return messageSenderOwner.equals("parents") ? true : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id, such as that of a comment not yet stored, distinct from 0.
        dest.writeValue(this.id);
        // Every following write must match, one for one, the read order in the Parcel constructor.
        dest.writeValue(this.messageId);
        dest.writeString(this.contentComment);
        dest.writeString(this.titleComment);
        dest.writeValue(this.isOwner);
        // A null date is sent as -1 and read back as null; any other value is epoch milliseconds,
        // so 1000 returns as new Date(1000).
        dest.writeLong(this.creationDate != null ? this.creationDate.getTime() : -1);
        dest.writeString(this.sender);
        dest.writeValue(this.ownerId);
    }

    protected Comment(Parcel in) {
        // readValue returns null where writeValue wrote null; if the order drifts from
        // writeToParcel, these casts fail with ClassCastException or take shifted values.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.messageId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.contentComment = in.readString();
        this.titleComment = in.readString();
        this.isOwner = (Boolean) in.readValue(Boolean.class.getClassLoader());
        long tmpCreationDate = in.readLong();
        this.creationDate = tmpCreationDate == -1 ? null : new Date(tmpCreationDate);
        this.sender = in.readString();
        this.ownerId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; Android looks up this static field to rebuild comments
     * and comment arrays.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
