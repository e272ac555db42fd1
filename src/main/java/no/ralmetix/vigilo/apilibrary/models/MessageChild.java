/*
 * Maps one message-and-child pair to a row of message_children through OrmLite, with the annotated
 * fields as the columns named by the public constants. It also acts as a Parcelable, so the same
 * values can pass through Intents or Bundles. Only the child id has a getter; the full name and
 * message id are set before saving and come back through OrmLite or the parcel.
 */
package no.ralmetix.vigilo.apilibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A child a message was sent to, stored in table message_children with one row per message and
 * child. Also passed between Android components as a Parcelable.
 */
@DatabaseTable(tableName = "message_children")
public final class MessageChild implements Parcelable {

    /**
     * Public so that queries on this table can name columns with the same strings the mapping
     * uses.
     */
    public static final String CHILD_ID_FIELD = "child_id";
    public static final String FULL_NAME_FIELD = "full_name";
    public static final String MESSAGE_ID_FIELD = "message_id";

    @DatabaseField(columnName = CHILD_ID_FIELD)
    private Integer childId;

    @DatabaseField(columnName = FULL_NAME_FIELD)
    private String fullName;

    @DatabaseField(columnName = MESSAGE_ID_FIELD)
    private Integer messageId;

    /**
     * OrmLite needs a no-argument constructor to build rows.
     */
    public MessageChild() {
    }

    public Integer getChildId() {
        return childId;
    }

    public void setChildId(Integer childId) {
        this.childId = childId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toString() {
        // Quotes around the full name make an empty or space-padded name visible in the output.
        return "MessageChild<" +
                "childId[" + childId + "]" +
                " fullName['" + fullName + "']" +
                " messageId[" + messageId + "]" +
                ">";
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id distinct from 0. The order must match the Parcel constructor.
        dest.writeValue(this.childId);
        dest.writeString(this.fullName);
        dest.writeValue(this.messageId);
    }

    protected MessageChild(Parcel in) {
        // Same order as writeToParcel. readValue with the Integer class loader returns a boxed
        // value or null.
        this.childId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.fullName = in.readString();
        this.messageId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android finds this field by name through reflection when it unparcels a MessageChild, so it
     * must stay public, static and named CREATOR.
     */
    public static final Creator<MessageChild> CREATOR = new Creator<MessageChild>() {
        @Override
        public MessageChild createFromParcel(Parcel source) {
            return new MessageChild(source);
        }

        @Override
        public MessageChild[] newArray(int size) {
            return new MessageChild[size];
        }
    };
}
