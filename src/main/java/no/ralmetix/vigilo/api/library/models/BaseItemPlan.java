/*
 * Abstract base holding the name and description that Gson reads for every planned item.
 * Subclasses inherit the protected fields, which Gson also fills when it reads a subclass.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

/**
 * Model - Name and description shared by the items planned in a {@link DayPlanPeriod}.
 *
 * @see ActivityPlan
 * @see EventPlan
 */
public abstract class BaseItemPlan {

    @SerializedName("name")
    protected String name;

    @SerializedName("description")
    protected String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
