/*
 * Reads the integer id field of a JSON object into a ReportMainImage, falling back to id 0 when
 * the field is absent.
 */
package no.ralmetix.vigilo.api.library.extensions.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import no.ralmetix.vigilo.api.library.models.serialized.ReportMainImage;

/**
 * Gson deserializer for Reports' Main Image parsable element.
 */
public class ReportMainImageDeserializer implements JsonDeserializer<ReportMainImage> {
    @Override
    public ReportMainImage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ReportMainImage output = new ReportMainImage();
        try {
            JsonObject jObject = (JsonObject) json;

            output.setId((jObject.get("id").getAsInt()));
        }
        catch (Exception e) {
            // A missing id makes get return null and the NullPointerException becomes id 0; an id
            // holding JSON null, a non-numeric id or a non-object input fails with another
            // exception and is rethrown wrapped.
            if (!e.getClass().equals(NullPointerException.class))
                throw new RuntimeException(e);
            output.setId(0);
        }
        return output;
    }
}
