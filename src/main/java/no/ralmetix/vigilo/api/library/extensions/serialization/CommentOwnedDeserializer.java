/*
 * Turns a JSON string into a CommentOwned whose owned flag is true only when the text equals
 * "parents" in any letter case, so "Parents" gives true and "staff" gives false.
 */
package no.ralmetix.vigilo.api.library.extensions.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import no.ralmetix.vigilo.api.library.models.serialized.CommentOwned;

/**
 * Gson deserializer for Comments' Owned parsable element.
 */
public class CommentOwnedDeserializer implements JsonDeserializer<CommentOwned> {
    @Override
    public CommentOwned deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws RuntimeException {

        CommentOwned output = new CommentOwned();

        try {
            output.setOwned(json.getAsString().equalsIgnoreCase("parents"));

        } catch (Exception e) {
            // A JSON object or other element that getAsString cannot read throws here, and the
            // cause is rethrown wrapped in an unchecked RuntimeException.
            throw new RuntimeException(e);
        }

        return output;
    }
}
