/*
 * Gives a MessageOwned whose owned flag is true only for the string "parents" in any letter case,
 * matching the comment deserializer's rule.
 */
package no.ralmetix.vigilo.api.library.extensions.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import no.ralmetix.vigilo.api.library.models.serialized.MessageOwned;

/**
 * Gson deserializer for Messages' Owned parsable element.
 */
public class MessageOwnedDeserializer implements JsonDeserializer<MessageOwned> {
    @Override
    public MessageOwned deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws RuntimeException {

        MessageOwned output = new MessageOwned();

        try {
            output.setOwned(json.getAsString().equalsIgnoreCase("parents"));

        } catch (Exception e) {
            // Elements that getAsString cannot read, such as objects, end here and are rethrown
            // wrapped in RuntimeException.
            throw new RuntimeException(e);
        }

        return output;
    }
}
