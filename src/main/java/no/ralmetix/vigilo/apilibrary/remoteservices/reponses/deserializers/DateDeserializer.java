/*
 * Gson calls this for Date values. It turns each JSON timestamp string into a Date, and turns a
 * string that does not fit the pattern into a JsonParseException, which fails deserialization of
 * the whole reply.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.ralmetix.vigilo.apilibrary.utils.Constants;

/**
 * Reads the server's timestamps, written as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
 */
public final class DateDeserializer implements JsonDeserializer<Date>
{
    @Override
    public Date deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        try
        {
            // A new format per call, since SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat( Constants.TIMESTAMP_FORMAT, Locale.US ).parse( json.getAsString() );
        }
        catch ( ParseException e )
        {
            throw new JsonParseException( e );
        }
    }
}
