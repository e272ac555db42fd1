/*
 * Gson fills an image's file id, caption and creation time from the server, reading the created
 * timestamp into a java.util.Date.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Model - Image of a child. The file id addresses the image on the server.
 */
public class ChildImage {

    @SerializedName("file_id")
    private int fileId;

    @SerializedName("image_caption")
    private String caption;

    @SerializedName("created")
    private Date date;

    public String getCaption() {
        return caption;
    }

    public Date getDate() {
        return date;
    }
}
