/*
 * Carries a comment's text, creation time, sender and ownership data. Gson maps each field to the
 * JSON key in its annotation, such as "comment" to content and "created" to date. CommentBuilder
 * requires the text up front and takes the other three values optionally, and build() passes the
 * builder to the public constructor, which copies them.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import no.ralmetix.vigilo.api.library.models.serialized.CommentOwned;
import no.ralmetix.vigilo.api.library.models.serialized.MessageSender;

/**
 * Model - Comment data.
 */
public class Comment implements Serializable {

    /**
     * Because Comment implements Serializable, Java serialization of a Comment also needs each
     * non-null field object, including this one and the sender, to be serializable.
     */
    @SerializedName("comment_sender_owner")
    private CommentOwned owned;

    @SerializedName("comment")
    private String content;

    @SerializedName("created")
    private Date date;

    @SerializedName("sender")
    private MessageSender sender;

    /**
     * Fields not set on the builder stay null, and content is null if the builder was given null.
     */
    public Comment(CommentBuilder builder) {
        this.owned = builder.owned;
        this.content = builder.content;
        this.date = builder.date;
        this.sender = builder.sender;
    }

    public CommentOwned getOwned() {
        return owned;
    }

    public void setOwned(CommentOwned owned) {
        this.owned = owned;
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

    public MessageSender getSender() {
        return sender;
    }

    public void setSender(MessageSender sender) {
        this.sender = sender;
    }

    @Override
    public String toString() {
        // Puts content first, ahead of the other fields, and prints any null field as the word
        // null.
        return "Comment{" +
                "content='" + content + '\'' +
                ", owned=" + owned +
                ", date=" + date +
                ", sender=" + sender +
                '}';
    }

    public static class CommentBuilder {

        private CommentOwned owned;
        private final String content;
        private Date date;
        private MessageSender sender;

        public CommentBuilder(String content) {
            this.content = content;
        }

        public CommentBuilder date(Date date) {
            this.date = date;
            return this;
        }

        public CommentBuilder sender(MessageSender sender) {
            this.sender = sender;
            return this;
        }

        public CommentBuilder owned(CommentOwned commentOwned) {
            this.owned = commentOwned;
            return this;
        }

        public Comment build() {
            return new Comment(this);
        }
    }
}
