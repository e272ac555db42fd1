/*
 * Read-only holder that Gson fills with an absence's name and the first and last dates it spans,
 * both as java.util.Date. The two dates are kept in whatever order the server sends them.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Model - Absence planned for a {@link DayPlan}, from one date to another.
 *
 * @see DayPlan
 */
public class DayAbsence {

    @SerializedName("name")
    private String name;

    @SerializedName("from_date")
    private Date fromDate;

    @SerializedName("to_date")
    private Date toDate;

    public String getName() {
        return name;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public Date getToDate() {
        return toDate;
    }
}
