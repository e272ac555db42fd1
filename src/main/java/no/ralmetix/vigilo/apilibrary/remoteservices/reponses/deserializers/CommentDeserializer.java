/*
 * Gson deserializer for Comment that accepts two JSON shapes: a comment object with a nested
 * sender object, or an array whose first element is a message-style record with a plain sender
 * string. Both branches fill the same Comment fields through the same setters. They differ in key
 * names and in how the sender name is obtained. Any other element type is rejected.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.Date;

import no.ralmetix.vigilo.apilibrary.models.Comment;

public final class CommentDeserializer implements JsonDeserializer<Comment>
{
    @Override
    public Comment deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        final Comment comment = new Comment();

        //Parse the Json Object
        if(json.isJsonObject()) {

            JsonObject jsonComment = json.getAsJsonObject();

            // Ownership comes from Comment.isOwner applied to the comment_sender_owner text; the
            // freshly created Comment serves here just to call that method.
            final Boolean isOwner = comment.isOwner(jsonComment.get("comment_sender_owner").getAsString());
            final String content = jsonComment.get("comment").getAsString();
            final String title = jsonComment.get("title").getAsString();
            final Integer idOwner = jsonComment.get("fk_comment_sender_owner_id").getAsInt();
            // Date parsing is delegated to the context, so it follows whatever Date handling the
            // Gson instance is configured with.
            final Date creationDate = context.deserialize(jsonComment.get("created"), Date.class);

            //Get the Sender Object
            final JsonObject jsonSender = jsonComment.getAsJsonObject("sender");
            final String firstName = jsonSender.get("firstname").getAsString();
            final String lastName = jsonSender.get("lastname").getAsString();

            //Set comment
            comment.setIsOwner(isOwner);
            comment.setCreationDate(creationDate);
            comment.setContentComment(content);
            comment.setOwnerId(idOwner);
            comment.setTitleComment(title);
            // Sender is first and last name joined by one space, so "A" and "B" give "A B".
            comment.setSender(firstName + " " + lastName);
        }
        else if(json.isJsonArray()) {

            // Only the first array element is read; later elements are ignored, and an empty array
            // fails at get(0).
            JsonObject jsonComment = json.getAsJsonArray().get( 0 ).getAsJsonObject();

            final Boolean isOwner = comment.isOwner( jsonComment.get( "message_sender_owner" ).getAsString() );
            final String content = jsonComment.get( "message" ).getAsString();
            final String title = jsonComment.get( "title" ).getAsString();
            final Integer idOwner = jsonComment.get( "fk_message_sender_owner_id" ).getAsInt();
            final Date creationDate = context.deserialize(jsonComment.get("created"), Date.class);
            final String sender = jsonComment.get("sender").getAsString();

            //Set comment
            comment.setIsOwner(isOwner);
            comment.setCreationDate(creationDate);
            comment.setContentComment(content);
            comment.setOwnerId(idOwner);
            comment.setTitleComment(title);
            comment.setSender(sender);
        }
        else{
            // Null or primitive elements end here as a syntax error rather than producing an empty
            // Comment.
            throw new JsonSyntaxException("Not a JSON object or array.");
        }

        return comment;
    }
}
