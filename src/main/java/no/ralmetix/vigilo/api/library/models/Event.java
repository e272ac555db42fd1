/*
 * Gson reads one registered event from the server: the id of the child it belongs to, its type,
 * title, description and creation time. The type arrives as a number and ends up as an EventType
 * enum value; the other fields are plain values with getters only.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import no.ralmetix.vigilo.api.library.models.enums.EventType;

/**
 * Model - Event (incident) registered for a child, such as a check-in or a meal.
 */
public class Event {

    @SerializedName("child_id")
    private int childID;

    /**
     * Read from the server's number by EventTypeDeserializer.
     */
    @SerializedName("type")
    private EventType type;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("created")
    private Date date;

    public int getChildID() {
        return childID;
    }

    public EventType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }
}
