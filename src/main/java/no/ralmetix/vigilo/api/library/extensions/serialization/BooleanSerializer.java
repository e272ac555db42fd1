/*
 * As a Gson deserializer for Boolean fields, it reads each JSON value as a string and treats only
 * "1" or "true" as true. Any other value, such as 0, "0", "yes" or 2, gives false rather than an
 * error.
 */
package no.ralmetix.vigilo.api.library.extensions.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson deserializer for Boolean values. The server sends flags as 0 and 1, as numbers or strings,
 * as well as JSON booleans.
 */
public class BooleanSerializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Only 1 and true, in any letter case, read as true.
        String value = json.getAsString();
        return value.equals("1") || value.equalsIgnoreCase("true");
    }
}
