/*
 * Provides the shared Gson that turns server JSON into model objects, and derives from a user's
 * credentials the private key sent with requests. The Gson is built lazily on the first
 * getGsonInstance call and then reused, so every caller parses with the same adapters. It
 * registers custom deserializers for dates, messages, comments, message children, attachments and
 * child image metadata, and pretty-prints any JSON it writes.
 */
package no.ralmetix.vigilo.apilibrary.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import no.ralmetix.vigilo.apilibrary.models.Attachment;
import no.ralmetix.vigilo.apilibrary.models.ChildImageMetadata;
import no.ralmetix.vigilo.apilibrary.models.Comment;
import no.ralmetix.vigilo.apilibrary.models.Message;
import no.ralmetix.vigilo.apilibrary.models.MessageChild;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.deserializers.AttachmentDeserializer;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.deserializers.ChildImageMetadataDeserializer;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.deserializers.CommentDeserializer;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.deserializers.DateDeserializer;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.deserializers.MessageChildDeserializer;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.deserializers.MessageDeserializer;

public final class CoreUtils
{
    private static Gson mGson;

    public static Gson getGsonInstance()
    {
        // The builder runs only while mGson is still null, so the adapter set is fixed at the
        // first call and every later call returns that cached instance.
        if (mGson == null)
            mGson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .registerTypeAdapter(Message.class, new MessageDeserializer())
                    .registerTypeAdapter(Comment.class, new CommentDeserializer())
                    .registerTypeAdapter(MessageChild.class, new MessageChildDeserializer())
                    .registerTypeAdapter(Attachment.class, new AttachmentDeserializer())
                    .registerTypeAdapter(ChildImageMetadata.class, new ChildImageMetadataDeserializer())
                    .setPrettyPrinting()
                    .create();

        return mGson;
    }


    /**
     * Hashes the password first, appends its 32-character hex digest to the username, then hashes
     * the combined string. For example, user "anna" yields md5("anna" + md5(password)), so
     * changing either input changes the key.
     */
    public static String privateKey(String username, String password)
    {
        return EncryptionUtils.md5(username + EncryptionUtils.md5(password));
    }
}
