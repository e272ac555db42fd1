/*
 * Gson deserializer that builds an Attachment from one JSON object, taking its id as attachmentId
 * and public_name as fileName. Any other keys are ignored.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import no.ralmetix.vigilo.apilibrary.models.Attachment;

public final class AttachmentDeserializer implements JsonDeserializer<Attachment>
{
    @Override
    public Attachment deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        // getAsJsonObject throws IllegalStateException for a non-object element, so an array of
        // attachments has to be split element by element first, as MessageDeserializer does
        // through Attachment[].class.
        JsonObject jsonAtachment = json.getAsJsonObject();
        Attachment attachment = new Attachment();

        //Parse the Json Object
        final Integer id = jsonAtachment.get("id").getAsInt();
        final String fileName = jsonAtachment.get("public_name").getAsString();

        attachment.setAttachmentId(id);
        attachment.setFileName(fileName);

        return attachment;
    }
}
