/*
 * Turns a JSON array of objects, each holding firstname and lastname, into a
 * MessageChildrenIdentifiers with one integer id per object, kept in array order. Each id comes
 * from APIUtils.childIdentifierWithName on the two names, and an empty array gives an empty list.
 */
package no.ralmetix.vigilo.api.library.extensions.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.models.serialized.MessageChildrenIdentifiers;
import no.ralmetix.vigilo.api.library.utils.APIUtils;

/**
 * Gson deserializer for Messages' Children Ids parsable element.
 */
public class MessageChildrenIdentifiersDeserializer implements JsonDeserializer<MessageChildrenIdentifiers> {
    @Override
    public MessageChildrenIdentifiers deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws RuntimeException {

        MessageChildrenIdentifiers output = new MessageChildrenIdentifiers();
        ArrayList<Integer> IDs = new ArrayList<>();

        try {
            JsonArray array = (JsonArray) json;

            for (JsonElement element : array) {
                JsonObject object = (JsonObject) element;

                // An object missing either name makes get return null and this call fail; that,
                // like a non-array input or a non-object element failing its cast, is rethrown
                // wrapped in RuntimeException.
                IDs.add(APIUtils.childIdentifierWithName(object.get("firstname").getAsString(), object.get("lastname").getAsString()));
            }

            output.setIDs(IDs);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return output;
    }
}
