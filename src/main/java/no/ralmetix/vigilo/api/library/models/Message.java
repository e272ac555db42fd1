/*
 * Gson fills a message from the server, reading the children field into MessageChildrenIdentifiers
 * and the opened flag through BooleanSerializer. The setters let the app change the title,
 * content, date, children, sender, ownership and comments after reading. Because the class is
 * Serializable, a message is written whole with its comments, attachments and helper objects.
 * Every type it holds must therefore be Serializable too, or writing it fails.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import no.ralmetix.vigilo.api.library.models.serialized.MessageChildrenIdentifiers;
import no.ralmetix.vigilo.api.library.models.serialized.MessageOwned;
import no.ralmetix.vigilo.api.library.models.serialized.MessageSender;

/**
 * Model - Message between parents and staff, with its comments and attachments.
 */
public class Message implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String content;

    @SerializedName("created")
    private Date date;

    /**
     * Child the message is about; comments on the message are filed under this child.
     */
    @SerializedName("fk_children_id")
    private int childID;

    /**
     * Several children can be listed here, while childID above holds a single child.
     */
    @SerializedName("children")
    private MessageChildrenIdentifiers childrenIDs;

    @SerializedName("message_sender_owner")
    private MessageOwned owned;

    @SerializedName("sender")
    private MessageSender sender;

    /**
     * A Boolean so that BooleanSerializer reads the server's 0 and 1.
     */
    @SerializedName("is_opened_by_parent")
    private Boolean read;

    /**
     * Starts empty rather than null, so a reply that leaves out the comments field still gives an
     * empty list.
     */
    @SerializedName("comments")
    private ArrayList<Comment> comments = new ArrayList<>();

    @SerializedName("files")
    private ArrayList<Attachment> attachments = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getChildID() {
        return childID;
    }

    public MessageChildrenIdentifiers getChildrenIDs() {
        return childrenIDs;
    }

    public void setChildrenIDs(MessageChildrenIdentifiers childrenIDs) {
        this.childrenIDs = childrenIDs;
    }

    public MessageOwned getOwned() {
        return owned;
    }

    public void setOwned(MessageOwned owned) {
        this.owned = owned;
    }

    public MessageSender getSender() {
        return sender;
    }

    public void setSender(MessageSender sender) {
        this.sender = sender;
    }

    /**
     * Autoboxes the primitive, so after this call the flag is never null.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up in the message;
     * nothing is copied.
     */
    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }
}
