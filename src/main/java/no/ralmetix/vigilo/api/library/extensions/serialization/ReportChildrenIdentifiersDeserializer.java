/*
 * Reads one JSON number and appends it to the list returned by getIDs on a fresh
 * ReportChildrenIdentifiers, so the result holds a single id.
 */
package no.ralmetix.vigilo.api.library.extensions.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

import no.ralmetix.vigilo.api.library.models.serialized.ReportChildrenIdentifiers;

/**
 * Gson deserializer for Reports' Chidren Id parsable element.
 */
public class ReportChildrenIdentifiersDeserializer implements JsonDeserializer<ReportChildrenIdentifiers> {
    @Override
    public ReportChildrenIdentifiers deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws RuntimeException {

        ReportChildrenIdentifiers output = new ReportChildrenIdentifiers();

        try {
            // An array or object fails this cast; a string primitive passes but getAsInt throws
            // unless it parses as an integer, and either failure is rethrown wrapped.
            JsonPrimitive item = (JsonPrimitive) json;

            output.getIDs().add(item.getAsInt());

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return output;
    }
}
