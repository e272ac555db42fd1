/*
 * Describes one period of a day plan: a name, a description, a start time and lists of activity
 * and event plans. DayPlanPeriodBuilder fixes the start time in its constructor and takes the rest
 * through chained setters. build() passes the builder to the public constructor, which copies all
 * five fields.
 */
package no.ralmetix.vigilo.api.library.models;

import java.util.ArrayList;

import org.joda.time.LocalDateTime;

/**
 * Model - Day plan period data.
 *
 * @see DayPlan
 */
public class DayPlanPeriod {

    /**
     * Constant to be used when represent fake DayPlanPeriod
     */
    public static final String NO_WEEK_PLAN_PERIOD = "NO_WEEK_PLAN_PERIOD";

    /**
     * Name of this period plan.
     * e.g. "Activity plan #1"
     */
    private String name;

    /**
     * Description of this period plan.
     * e.g. "Frog hunting on monday"
     */
    private String description;

    /**
     * Start time for the period.
     */
    private LocalDateTime startTime;

    /**
     * List of activity plans
     */
    private ArrayList<ActivityPlan> activities;

    /**
     * List of event plans
     */
    private ArrayList<EventPlan> events;

    /**
     * The activity and event lists are stored by reference and are null when their builder setters
     * were not called.
     */
    public DayPlanPeriod(DayPlanPeriodBuilder builder) {
        this.name = builder.name;
        this.description = builder.description;
        this.startTime = builder.startTime;
        this.activities = builder.activities;
        this.events = builder.events;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The start time is a zone-less LocalDateTime, so it carries both the day and the time of day.
     */
    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    /**
     * Returns the live list, so changes made through it alter this period.
     */
    public ArrayList<ActivityPlan> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<ActivityPlan> activities) {
        this.activities = activities;
    }

    public ArrayList<EventPlan> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<EventPlan> events) {
        this.events = events;
    }

    public static class DayPlanPeriodBuilder {

        private final LocalDateTime startTime;
        private String name;
        private String description;
        private ArrayList<ActivityPlan> activities;
        private ArrayList<EventPlan> events;

        /**
         * The start time is the one value the builder requires, yet it may still be null, because
         * the constructor does not check it.
         */
        public DayPlanPeriodBuilder(LocalDateTime startTime) {
            this.startTime = startTime;
        }

        public DayPlanPeriodBuilder name(String name) {
            this.name = name;
            return this;
        }

        public DayPlanPeriodBuilder description(String description) {
            this.description = description;
            return this;
        }

        public DayPlanPeriodBuilder activities(ArrayList<ActivityPlan> activities) {
            this.activities = activities;
            return this;
        }

        public DayPlanPeriodBuilder events(ArrayList<EventPlan> events) {
            this.events = events;
            return this;
        }

        /**
         * Builds a new period each call from the builder's current values.
         */
        public DayPlanPeriod build() {
            return new DayPlanPeriod(this);
        }

    }

}
