/*
 * Describes a week: its first weekday date, a description and the list of day plans.
 * WeekPlanBuilder fixes the date in its constructor and takes the description and day plans
 * through chained setters. build() passes the builder to the public constructor, which copies the
 * three fields.
 */
package no.ralmetix.vigilo.api.library.models;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Model - Week plan details.
 */
public class WeekPlan {

    /**
     * First weekday date.
     */
    private LocalDate date;

    /**
     * Description for its week plan.
     * e.g. "Frog preparation toolkit"
     */
    private String description;

    /**
     * List with day plan details.
     */
    private ArrayList<DayPlan> dayPlans;

    public WeekPlan(WeekPlanBuilder builder) {
        this.date = builder.date;
        this.description = builder.description;
        // The day plan list is shared by reference and is null if dayPlans(...) was never called.
        // Its length and dates are not checked against the week's date.
        this.dayPlans = builder.dayPlans;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public ArrayList<DayPlan> getDayPlans() {
        return dayPlans;
    }

    public void setDayPlans(ArrayList<DayPlan> dayPlans) {
        this.dayPlans = dayPlans;
    }

    public static class WeekPlanBuilder {

        private final LocalDate date;
        private String description;
        private ArrayList<DayPlan> dayPlans;

        public WeekPlanBuilder(LocalDate date) {
            this.date = date;
        }

        public WeekPlanBuilder description(String description) {
            this.description = description;
            return this;
        }

        public WeekPlanBuilder dayPlans(ArrayList<DayPlan> dayPlans) {
            this.dayPlans = dayPlans;
            return this;
        }

        public WeekPlan build() {
            return new WeekPlan(this);
        }
    }
}
