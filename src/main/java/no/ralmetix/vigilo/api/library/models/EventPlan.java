/*
 * Describes an event inside a day plan period: a name and description inherited from BaseItemPlan,
 * plus start and end times. Gson maps the times to the JSON keys "start_time" and "end_time".
 * EventPlanBuilder requires no values, so all four are optional and stay null until set.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Model - Event plan data filed under an {@link DayPlanPeriod}.
 *
 * @see DayPlanPeriod
 * @see ActivityPlan
 */
public class EventPlan extends BaseItemPlan{

    /**
     * Event start date
     */
    @SerializedName("start_time")
    protected Date startTime;

    /**
     * Event end date
     */
    @SerializedName("end_time")
    protected Date endTime;

    /**
     * The dates are copied by reference, so changing a java.util.Date after building also changes
     * this event's time.
     */
    public EventPlan(EventPlanBuilder builder) {
        this.name = builder.name;
        this.description = builder.description;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
    }

    /**
     * Returns the stored mutable Date itself rather than a copy.
     */
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public static class EventPlanBuilder {

        private String name;
        private String description;
        private Date startTime;
        private Date endTime;

        public EventPlanBuilder name(String name) {
            this.name = name;
            return this;
        }

        public EventPlanBuilder description(String description) {
            this.description = description;
            return this;
        }

        public EventPlanBuilder startTime(Date startTime) {
            this.startTime = startTime;
            return this;
        }

        public EventPlanBuilder endTime(Date endTime) {
            this.endTime = endTime;
            return this;
        }

        /**
         * Nothing checks that endTime comes after startTime.
         */
        public EventPlan build() {
            return new EventPlan(this);
        }

    }

}
