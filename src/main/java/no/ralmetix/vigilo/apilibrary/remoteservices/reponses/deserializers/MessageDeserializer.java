/*
 * Gson deserializer that builds a Message from one message object. It reads the scalar fields
 * directly, then hands the comments, children and files arrays back to the context. When these
 * deserializers are registered on the same Gson instance, the context passes those arrays to
 * CommentDeserializer, MessageChildDeserializer and AttachmentDeserializer. The children list also
 * supplies a fallback child id when fk_children_id is absent. Each nested array is copied into a
 * new ArrayList before it is stored on the message.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import no.ralmetix.vigilo.apilibrary.models.Attachment;
import no.ralmetix.vigilo.apilibrary.models.Comment;
import no.ralmetix.vigilo.apilibrary.models.Message;
import no.ralmetix.vigilo.apilibrary.models.MessageChild;

public final class MessageDeserializer  implements JsonDeserializer<Message>
{
    @Override
    public Message deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        final JsonObject jsonMessage = json.getAsJsonObject();
        final Message message = new Message();

        //Parse the Json Object
        //message content
        final Integer messageId = jsonMessage.get("id").getAsInt();
        final String messageContent = jsonMessage.get("message").getAsString();
        final String titleMessage = jsonMessage.get("title").getAsString();
        final String creator = jsonMessage.get("created_by").getAsString();
        final Date creationDate = context.deserialize(jsonMessage.get("created"), Date.class);

        //Check data provided by endpoint
        Boolean isRead = false;
        // is_opened_by_parent is optional. When it is missing, the message counts as unread; when
        // it is present, only 1 means read, so 0 or 2 both give false.
        if(jsonMessage.get("is_opened_by_parent") != null) {
            final Integer isReadInt = jsonMessage.get( "is_opened_by_parent" ).getAsInt();
            isRead = isReadInt == 1;
        }

        final Boolean isOwner = message.isOwner( jsonMessage.get( "message_sender_owner" ).getAsString() );

        // childId stays at 0 when fk_children_id is missing, and that 0 triggers the fallback from
        // the children list below.
        final JsonElement childIdJSONObj = jsonMessage.get("fk_children_id");
        Integer childId = 0;
        if(childIdJSONObj != null) {
            childId = jsonMessage.get("fk_children_id").getAsInt();
        }

        //Set the content for this message
        message.setMessageId(messageId);
        message.setMessageContent(messageContent);
        message.setMessageTitle(titleMessage);
        message.setCreator(creator);
        message.setCreationDate(creationDate);
        message.setIsRead(isRead);
        message.setIsOwner(isOwner);


        //parse comments
        Comment[] comments = context.deserialize(jsonMessage.get("comments"), Comment[].class);
        // Wrapping the result in a new ArrayList gives a resizable list, since Arrays.asList alone
        // returns a fixed-size view of the array.
        ArrayList<Comment> commentArrayList = new ArrayList<>(Arrays.asList(comments));

        //store comments
        message.setComments(commentArrayList);

        //parse recipients
        MessageChild[] children = context.deserialize(jsonMessage.get("children"), MessageChild[].class);
        ArrayList<MessageChild> childrenArrayList = new ArrayList<>(Arrays.asList(children));

        //store recipients
        message.setChildren(childrenArrayList);

        // The fallback picks the largest child id among the recipients, so ids 4, 9 and 2 give 9.
        // If every id is 0 or less, the result stays 0.
        if( childId == 0 && childrenArrayList.size() > 0 ){
            for (MessageChild child : childrenArrayList) {
                if( childId < child.getChildId() ){
                    childId = child.getChildId();
                }
            }
        }
        message.setChildId(childId);

        //parse Attachments
        Attachment[] attachments = context.deserialize(jsonMessage.get("files"), Attachment[].class);
        ArrayList<Attachment> attachmentsArrayList = new ArrayList<>(Arrays.asList(attachments));

        //store Attachments
        message.setAttachments(attachmentsArrayList);

        return message;
    }
}
