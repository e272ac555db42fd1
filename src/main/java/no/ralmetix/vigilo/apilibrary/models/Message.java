/*
 * Holds one message row for the ORMLite table messages and carries it between Android components
 * as a Parcelable, together with its child, comment and attachment lists. The scalar fields map to
 * columns through the name constants. The three lists have no DatabaseField, so ORMLite neither
 * stores nor loads them, and callers fill them through their setters. writeToParcel and the Parcel
 * constructor are one pair that must keep the same field order, and CREATOR is what Android uses
 * to rebuild a Message from a Parcel.
 */
package no.ralmetix.vigilo.apilibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "messages")
public final class Message implements Parcelable {

    /**
     * This is the column name for messageId, not for the generated key, which is stored in the
     * column named by ID_FIELD, message_id.
     */
    public static final String MESSAGE_ID_FIELD = "id";

    public static final String ID_FIELD = "message_id";
    public static final String TITLE_FIELD = "title";
    public static final String CONTENT_FIELD = "message";
    public static final String CREATOR_FIELD = "created_by";
    public static final String CREATION_DATE_FIELD = "created";
    public static final String CHILD_ID_FIELD = "fk_children_id";
    public static final String IS_READ_FIELD = "is_opened_by_parent";
    public static final String IS_OWNER_FIELD = "message_sender_owner";
    /**
     * These three names are attached to no column in this class, since the lists they match carry
     * no DatabaseField.
     */
    public static final String FILES_FIELD = "files";
    public static final String CHILDREN_FIELD = "children";
    public static final String COMMENTS_FIELD = "comments";

    /**
     * ORMLite assigns this key when the row is created and sets it on the object, so a Message
     * built in memory keeps a null id until that insert.
     */
    @DatabaseField(columnName = ID_FIELD, generatedId = true)
    private Long id;

    @DatabaseField(columnName = MESSAGE_ID_FIELD)
    private Integer messageId;

    @DatabaseField(columnName = TITLE_FIELD)
    private String messageTitle;

    @DatabaseField(columnName = CONTENT_FIELD)
    private String messageContent;

    @DatabaseField(columnName = CREATOR_FIELD)
    private String creator;

    @DatabaseField(columnName = CREATION_DATE_FIELD)
    private Date creationDate;

    @DatabaseField(columnName = CHILD_ID_FIELD)
    private Integer childId;

    @DatabaseField(columnName = IS_READ_FIELD)
    private Boolean isRead;

    @DatabaseField(columnName = IS_OWNER_FIELD)
    private Boolean isOwner;

    /**
     * These lists are not persisted by ORMLite. After a Parcel round trip this list and the two
     * below are never null, even if they were null when written.
     */
    private ArrayList<MessageChild> children;

    private ArrayList<Comment> comments;

    private ArrayList<Attachment> attachments;


    /**
     * ORMLite builds objects from rows through this no-argument constructor, and every field
     * starts null, including the three lists.
     */
    public Message() {
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(final ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public Integer getChildId() {
        return childId;
    }

    public void setChildId(final Integer childId) {
        this.childId = childId;
    }

    public ArrayList<MessageChild> getChildren() {
        return children;
    }

    public void setChildren(final ArrayList<MessageChild> children) {
        this.children = children;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(final ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(final Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(final String creator) {
        this.creator = creator;
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }


    public Boolean getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(Boolean isOwner) {
        this.isOwner = isOwner;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(final Boolean isRead) {
        this.isRead = isRead;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(final String messageContent) {
        this.messageContent = messageContent;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(final String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(final Integer messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toString() {
        // A null list prints as null, and a non-null list prints through each element's own
        // toString.
        return "\n** Message** <<\n" +
                "id[" + id + "]\n" +
                "messageId[" + messageId + "]\n" +
                "messageTitle['" + messageTitle + "']\n" +
                "messageContent['" + messageContent + "']\n" +
                "creator=[" + creator + "]\n" +
                "creationDate[=" + creationDate + "]\n" +
                "childId=[" + childId + "]\n" +
                "isRead=[" + isRead + "]\n" +
                "isOwner=[" + isOwner + "]\n" +
                "<<comments>> { \n" + comments + "\n}\n" +
                "<<children>> {" + children + "\n}\n" +
                "<<attachments>> {" + attachments + "\n}\n" +
                ">>\n";
    }

    /**
     * The result depends only on the argument, not on this message's isOwner field. It is true for
     * exactly "parents" and false for any other text, so "Parents" gives false, and a null
     * argument throws NullPointerException because equals is called on it.
     */
    public Boolean isOwner(String messageSenderOwner) {
        return messageSenderOwner.equals("parents") ? true : false;
    }


    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A parcel holds values without names, so the order here must match the Parcel constructor
        // exactly. Add, drop or reorder fields in both places together.
        // writeValue keeps a null id, such as that of a message not yet stored, distinct from 0.
        dest.writeValue(this.id);
        dest.writeValue(this.messageId);
        dest.writeString(this.messageTitle);
        dest.writeString(this.messageContent);
        dest.writeString(this.creator);
        // A null date is written as -1 and read back as null, and any other date travels as its
        // millisecond time, so a date at exactly -1 ms also comes back as null.
        dest.writeLong(this.creationDate != null ? this.creationDate.getTime() : -1);
        dest.writeValue(this.childId);
        dest.writeValue(this.isRead);
        dest.writeValue(this.isOwner);
        // Each list is written as its length followed by its elements, and a null list is written
        // as length -1.
        dest.writeTypedList(children);
        dest.writeTypedList(comments);
        dest.writeTypedList(attachments);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them, and a mismatch would shift every
     * later read onto the wrong value.
     */
    protected Message(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.messageId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.messageTitle = in.readString();
        this.messageContent = in.readString();
        this.creator = in.readString();
        long tmpCreationDate = in.readLong();
        this.creationDate = tmpCreationDate == -1 ? null : new Date(tmpCreationDate);
        this.childId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isRead = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isOwner = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Each list is created empty first because readTypedList fills an existing list. With a
        // stored length of -1 nothing is added, so the list stays empty rather than null.
        this.children = new ArrayList<MessageChild>();
        in.readTypedList(children, MessageChild.CREATOR);
        this.comments = new ArrayList<Comment>();
        in.readTypedList(comments, Comment.CREATOR);
        this.attachments = new ArrayList<Attachment>();
        in.readTypedList(attachments, Attachment.CREATOR);
    }

    /**
     * Android looks up this static field by name to rebuild a Message from a Parcel and to
     * allocate arrays of Message.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
