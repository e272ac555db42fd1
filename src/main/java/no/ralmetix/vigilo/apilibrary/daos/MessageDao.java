/*
 * Stores messages with their comments, children and attachments in four ORMLite tables linked by
 * message id, and reassembles them on read. createMessage writes the message, then stamps each
 * related row with its message id before inserting it; getMessages loads every message and fills
 * its three lists through the private per-table queries. Errors are logged and turned into false,
 * null or an empty list rather than thrown. The four Daos come from the shared helper in the
 * constructor and stay null if that step fails.
 */
package no.ralmetix.vigilo.apilibrary.daos;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import no.ralmetix.vigilo.apilibrary.models.Attachment;
import no.ralmetix.vigilo.apilibrary.models.Comment;
import no.ralmetix.vigilo.apilibrary.models.Message;
import no.ralmetix.vigilo.apilibrary.models.MessageChild;
import no.ralmetix.vigilo.apilibrary.utils.DatabaseUtils;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

public final class MessageDao {

    private static String TAG = MessageDao.class.getSimpleName();
    /**
     * All four Daos are set in one try block, so a failure on one leaves it and every later one
     * null.
     */
    private Dao<Message, Integer> messageDao;
    private Dao<Comment, Integer> commentDao;
    private Dao<MessageChild, Integer> messageChildDao;
    private Dao<Attachment, Integer> attachmentDao;
    private Context context;

    public MessageDao(Context context) {
        LogUtils.info(context, TAG, "creating Message DAO");
        this.context = context;
        try {
            messageDao = DatabaseUtils.getDatabaseHelper(context).getDao(Message.class);
            commentDao = DatabaseUtils.getDatabaseHelper(context).getDao(Comment.class);
            messageChildDao = DatabaseUtils.getDatabaseHelper(context).getDao(MessageChild.class);
            attachmentDao = DatabaseUtils.getDatabaseHelper(context).getDao(Attachment.class);
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "Error creating Daos: " + e.getMessage());
        }
    }

    /**
     * Empties the four tables in order; if one clear fails, the earlier tables stay empty, the
     * later ones are left untouched, and false is returned.
     */
    public boolean clearMessageTable() {
        try {
            TableUtils.clearTable(DatabaseUtils.getDatabaseHelper(context).getConnectionSource(), Message.class);
            TableUtils.clearTable(DatabaseUtils.getDatabaseHelper(context).getConnectionSource(), MessageChild.class);
            TableUtils.clearTable(DatabaseUtils.getDatabaseHelper(context).getConnectionSource(), Comment.class);
            TableUtils.clearTable(DatabaseUtils.getDatabaseHelper(context).getConnectionSource(), Attachment.class);
            return true;
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "createComment - Error: " + e.getMessage());
        }

        return false;
    }

    /**
     * When a message with the same id is already found, it skips the insert, only logs, and still
     * returns true, so true means the message is present rather than newly created. All three
     * lists must be non-null, because size() is called on each. The inserts run one by one with no
     * transaction, so rows written before a failure remain.
     */
    public boolean createMessage(Message message) {
        try {
            if (getMessageByID(message.getMessageId()) == null) {
                messageDao.create(message);
                if(message.getComments().size() > 0) {
                    for (Comment comment : message.getComments()) {
                        // Copies the parent id into each comment so getCommentsByMessageId can
                        // find it by message_id.
                        comment.setMessageId(message.getMessageId());
                        commentDao.create(comment);
                    }
                }
                if(message.getChildren().size() > 0) {
                    for (MessageChild child : message.getChildren()) {
                        // Same linkage as for comments, read back later by getChildrenByMessageId.
                        child.setMessageId(message.getMessageId());
                        messageChildDao.create(child);
                    }
                }
                if(message.getAttachments().size() > 0) {
                    for (Attachment attachment : message.getAttachments()) {
                        attachment.setMessageId(message.getMessageId());
                        attachmentDao.create(attachment);
                    }
                }
            } else {
                LogUtils.error(context, TAG, "the message already exits");
            }

            return true;
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "createMessage - Error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Inserts the comment as given; the caller must already have set its message id for it to be
     * read back with its message.
     */
    public boolean createComment(Comment comment) {
        try {
            LogUtils.info(context, TAG, "comment to create is " + comment);
            commentDao.create(comment);
            return true;
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "createComment - Error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Writes only the is_opened_by_parent column, from getIsRead, for the row whose id equals the
     * message id; it returns true even when no row matched.
     */
    public boolean updateStateRead(Message message) {
        try {
            LogUtils.info(context, TAG, "message to change : " + message);
            UpdateBuilder<Message, Integer> builder = messageDao.updateBuilder();
            builder.updateColumnValue("is_opened_by_parent", message.getIsRead());
            builder.where().eq("id", message.getMessageId());
            builder.update();
            return true;
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "updateReadState - Error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Returns the first row with that id, or null both when none exists and when the query fails,
     * so createMessage cannot tell these two cases apart.
     */
    public Message getMessageByID(Integer id) {
        try {
            return messageDao.queryBuilder().where().eq("id", id).queryForFirst();
        } catch (Exception e) {
            LogUtils.error(context, TAG, "getMessageByID - Error: " + e.getMessage());

            return null;
        }
    }

    /**
     * Returns the row count, or null on failure, so unboxing the result directly can throw.
     */
    public Long getCountOfMessages() {
        try {
            return messageDao.countOf();

        } catch (SQLException e) {
            LogUtils.error(context, TAG, "getMessages - Error: " + e.getMessage());

            return null;
        }
    }

    /**
     * Starts from an empty list, so a failing main query yields an empty result. Each message
     * costs three more queries, and a failing one leaves that list null rather than empty.
     */
    public List<Message> getMessages() {
        List<Message> messages = new ArrayList<>();
        try {
            LogUtils.info(context, TAG, "getting messages");
            messages = messageDao.queryForAll();
            for(Message msg : messages) {
                msg.setComments(getCommentsByMessageId(msg.getMessageId()));
                msg.setChildren(getChildrenByMessageId(msg.getMessageId()));
                msg.setAttachments(getAttachmentsByMessageId(msg.getMessageId()));
            }
            LogUtils.info(context, TAG, "total messages = " + messages.size());
        } catch (Exception e) {
            LogUtils.error(context, TAG, "getMessages - Error: " + e.getMessage());
        }

        return messages;
    }

    /**
     * Queries comments by message_id and returns null on error; the cast expects ORMLite to return
     * an ArrayList.
     */
    private ArrayList<Comment> getCommentsByMessageId(Integer messageId) {
        ArrayList<Comment> comments;
        try {
            LogUtils.info(context, TAG, "getting comments by message id");
            comments = (ArrayList<Comment>) commentDao.queryBuilder().where().eq("message_id", messageId).query();
        } catch (Exception e) {
            LogUtils.error(context, TAG, "getCommentsByMessageId - Error: " + e.getMessage());

            return null;
        }

        return comments;
    }

    /**
     * Same pattern as getCommentsByMessageId, applied to the message-child table.
     */
    private ArrayList<MessageChild> getChildrenByMessageId(Integer messageId){
        ArrayList<MessageChild> children;
        try {
            LogUtils.info(context, TAG, "getting children by message id");
            children = (ArrayList<MessageChild>) messageChildDao.queryBuilder().where().eq("message_id", messageId).query();
        } catch (Exception e) {
            LogUtils.error(context, TAG, "getChildrenByMessageId - Error: " + e.getMessage());

            return null;
        }

        return children;
    }

    /**
     * Same pattern as getCommentsByMessageId, applied to the attachment table.
     */
    private ArrayList<Attachment> getAttachmentsByMessageId(Integer messageId) {
        ArrayList<Attachment> attachments;
        try {
            LogUtils.info(context, TAG, "getting attachments by message id");
            attachments = (ArrayList<Attachment>) attachmentDao.queryBuilder().where().eq("message_id", messageId).query();
        } catch (Exception e) {
            LogUtils.error(context, TAG, "getAttachmentsByMessageId - Error: " + e.getMessage());

            return null;
        }

        return attachments;
    }

}
