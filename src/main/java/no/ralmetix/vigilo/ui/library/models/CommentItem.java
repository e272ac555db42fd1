/*
 * Mutable holder for one comment: its text, date, item type, sender and an owned flag. Instances
 * are built through the nested builder. Its constructor fixes the item type, and every other field
 * stays null unless set.
 */
package no.ralmetix.vigilo.ui.library.models;

import java.util.Date;

import no.ralmetix.vigilo.ui.library.models.enums.CommentItemType;

public class CommentItem {
    private String text;
    private Date date;
    private CommentItemType itemType;

    // sender
    private String sender;

    /**
     * A Boolean object rather than a primitive, so an unset value stays null, distinct from false.
     */
    private Boolean owned;

    /**
     * Copies references from the builder, so the Date object is shared with the builder, not
     * duplicated.
     */
    public CommentItem(CommentItemBuilder builder) {
        super();
        text = builder.text;
        date = builder.date;
        itemType = builder.type;

        sender = builder.sender;
        owned = builder.owned;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public CommentItemType getItemType() {
        return itemType;
    }

    public void setItemType(CommentItemType itemType) {
        this.itemType = itemType;
    }

    public Boolean getOwned() {
        return owned;
    }

    public void setOwned(Boolean owned) {
        this.owned = owned;
    }

    /**
     * The type is required and fixed when the builder is created. Each build call makes a new item
     * from the builder's current values.
     */
    public static class CommentItemBuilder {
        private final CommentItemType type;
        private String text;
        private Date date;
        private String sender;
        private Boolean owned;

        public CommentItemBuilder(CommentItemType type) {
            this.type = type;
        }

        public CommentItemBuilder text(String text) {
            this.text = text;
            return this;
        }

        public CommentItemBuilder date(Date date) {
            this.date = date;
            return this;
        }

        public CommentItemBuilder sender(String sender) {
            this.sender = sender;
            return this;
        }

        public CommentItemBuilder owned(Boolean owned) {
            this.owned = owned;
            return this;
        }

        public CommentItem build() {
            return new CommentItem(this);
        }
    }
}
