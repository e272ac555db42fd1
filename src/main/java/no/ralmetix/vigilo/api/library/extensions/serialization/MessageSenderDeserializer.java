/*
 * Builds a MessageSender whose sender is firstname and lastname joined by one space, so "Anna" and
 * "Berg" give "Anna Berg".
 */
package no.ralmetix.vigilo.api.library.extensions.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import no.ralmetix.vigilo.api.library.models.serialized.MessageSender;

/**
 * Gson deserializer for Messages' Sender parsable element.
 */
public class MessageSenderDeserializer implements JsonDeserializer<MessageSender> {
    @Override
    public MessageSender deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws RuntimeException {
        MessageSender output = new MessageSender();
        try {
            JsonObject jObject = (JsonObject) json;

            output.setSender(jObject.get("firstname").getAsString() + " " + jObject.get("lastname").getAsString());
        }
        catch (Exception e) {
            // Only a NullPointerException, as from get returning null for a missing name field,
            // gives an empty sender; a field holding JSON null or a non-object input fails
            // differently and is rethrown wrapped.
            if (!e.getClass().equals(NullPointerException.class))
                throw new RuntimeException(e);
            output.setSender("");
        }
        return output;
    }
}
