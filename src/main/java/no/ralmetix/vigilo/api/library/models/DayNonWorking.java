/*
 * Holds only the holiday's name, which Gson reads from the server's name field.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

/**
 * Model - Non working day (holiday) being part of a {@link DayPlan}.
 *
 * @see DayPlan
 */
public class DayNonWorking {

    /**
     * Name of the holiday.
     */
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
