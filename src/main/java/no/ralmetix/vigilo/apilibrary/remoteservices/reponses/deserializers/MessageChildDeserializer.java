/*
 * Gson deserializer reducing a child recipient object to its numeric id and a display name.
 * MessageDeserializer reaches it through the context for the children array.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import no.ralmetix.vigilo.apilibrary.models.MessageChild;

public final class MessageChildDeserializer implements JsonDeserializer<MessageChild>
{
    @Override
    public MessageChild deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        JsonObject jsonMessageChild = json.getAsJsonObject();
        MessageChild messageChild = new MessageChild();

        //Parse the Json Object
        final Integer id = jsonMessageChild.get("id").getAsInt();
        final String firstname = jsonMessageChild.get("firstname").getAsString();
        final String lastname = jsonMessageChild.get("lastname").getAsString();

        messageChild.setChildId(id);
        // The name is joined with one space, so firstname "A" and lastname "B" give "A B"; both
        // keys are read as strings and need to be present.
        messageChild.setFullName(firstname + " " + lastname);

        return messageChild;
    }
}
