/*
 * Maps a JSON number to an EventType by its position in the enum's declaration order, so 0 gives
 * the first constant and 2 the third.
 */
package no.ralmetix.vigilo.api.library.extensions.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import no.ralmetix.vigilo.api.library.models.enums.EventType;

/**
 * Gson deserializer for Event Type Enum.
 */
public class EventTypeDeserializer implements JsonDeserializer<EventType> {
    @Override
    public EventType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        int value = json.getAsInt();
        // A number outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException, and
        // reordering the enum's constants changes which type each number means.
        return EventType.values()[value];
    }
}
