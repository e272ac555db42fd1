/*
 * Gson fills in the server's file id and public_name. Being Serializable, an attachment can be
 * written with Java serialization together with the Message that holds it.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model - File attached to a {@link Message}. The id addresses the file on the server.
 */
public class Attachment implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("public_name")
    private String fileName;

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }
}
