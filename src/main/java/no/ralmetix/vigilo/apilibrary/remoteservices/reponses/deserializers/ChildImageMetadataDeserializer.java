/*
 * Gson deserializer turning one image metadata object into ChildImageMetadata. It reads the four
 * keys defined as constants below and stores every value as a string.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import no.ralmetix.vigilo.apilibrary.models.ChildImageMetadata;

public final class ChildImageMetadataDeserializer implements JsonDeserializer<ChildImageMetadata>
{
    /**
     * These are the JSON key names; the created value is kept as raw text and not parsed into a
     * Date.
     */
    private final static String FILE_ID = "file_id";
    private final static String CHILD_ID = "child_id";
    private final static String CREATION_DATE = "created";
    private final static String IMAGE_CAPTION = "image_caption";

    @Override
    public ChildImageMetadata deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        JsonObject childImageMetadataJsonObject = json.getAsJsonObject();
        ChildImageMetadata childImageMetadata = new ChildImageMetadata();

        JsonElement caption = childImageMetadataJsonObject.get( IMAGE_CAPTION );
        // image_caption may be JSON null, which becomes a null caption instead of failing in
        // getAsString.
        childImageMetadata.setCaption( !caption.isJsonNull() ? caption.getAsString() : null );
        // getAsString also accepts numeric primitives, so a child_id of 42 is stored as "42".
        childImageMetadata.setServerChildId( childImageMetadataJsonObject.get( CHILD_ID ).getAsString() );
        childImageMetadata.setServerCreationDate( childImageMetadataJsonObject.get( CREATION_DATE ).getAsString() );
        childImageMetadata.setServerFileId( childImageMetadataJsonObject.get( FILE_ID ).getAsString() );

        return childImageMetadata;
    }
}
