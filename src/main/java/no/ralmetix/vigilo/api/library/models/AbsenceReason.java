/*
 * Holds one absence reason as Gson reads it from the server: the numeric id that goes back as the
 * absence code, and the display name.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

/**
 * Model - Absence reason a parent can give. The id is sent back as the absence code.
 *
 * @see Absence
 */
public class AbsenceReason {

    @SerializedName("id")
    private int id;

    /**
     * Name shown to the user, e.g. "Syk".
     */
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
