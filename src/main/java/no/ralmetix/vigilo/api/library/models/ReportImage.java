/*
 * Gson reads a report's details into this class and keeps only the files array. Each ImageFile
 * carries the server id used to fetch the picture, plus its caption. The list is null, not empty,
 * when the details have no files field.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model - Images of a {@link Report}, read from the report's details.
 */
public class ReportImage {

    @SerializedName("files")
    private ArrayList<ImageFile> files;

    public ArrayList<ImageFile> getFiles() {
        return files;
    }

    /**
     * One image file; the id addresses the image on the server.
     */
    public static class ImageFile {

        @SerializedName("id")
        private int id;

        @SerializedName("image_caption")
        private String caption;

        public int getId() {
            return id;
        }

        public String getCaption() {
            return caption;
        }
    }
}
