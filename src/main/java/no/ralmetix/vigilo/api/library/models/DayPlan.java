/*
 * Gathers everything planned for one date: periods, meals, birthdays, early closures, absences,
 * non-working entries and a flag for offered spots. DayPlanBuilder fixes the date in its
 * constructor and collects the lists and the flag through chained setters. build() hands the
 * builder to the public constructor, which copies each of the eight fields. A WeekPlan holds
 * DayPlans in its list.
 */
package no.ralmetix.vigilo.api.library.models;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Model - Day plan data being part of a {@link WeekPlan}.
 *
 * @see WeekPlan
 */
public class DayPlan {

    /**
     * Date of the day.
     */
    private LocalDate date;

    /**
     * Details about the different planned periods ongoing for the day.
     */
    private ArrayList<DayPlanPeriod> dayPlanPeriods;

    /**
     * Details about the different meals planned for the day.
     */
    private ArrayList<DayMeal> dayMeals;

    /**
     * Details about the different birthday planned for the day.
     */
    private ArrayList<DayBirthday> dayBirthdays;

    /**
     * If there is any spots offered the day in any of the kindergartens.
     * 'true' or 'false'.
     */
    private boolean hasOffer;

    /**
     * Details about the different early closures planned for the day.
     */
    private ArrayList<DayEarlyClosure> dayEarlyClosures;

    /**
     * Details about the different absence planned for the day.
     */
    private ArrayList<DayAbsence> dayAbsences;

    /**
     * Details about the different non working periods planned for the day.
     */
    private ArrayList<DayNonWorking> dayNonWorkings;

    /**
     * Lists are taken by reference, so they are shared with the code that built them. Any list
     * whose builder setter was not called is null here rather than empty, so callers must check
     * for null before iterating.
     */
    public DayPlan(DayPlanBuilder builder) {
        this.date = builder.date;
        this.dayPlanPeriods = builder.dayPlanPeriods;
        this.dayMeals = builder.dayMeals;
        this.dayBirthdays = builder.dayBirthdays;
        // hasOffer is a primitive, so it is false when the builder's hasOffer(...) is skipped.
        this.hasOffer = builder.hasOffer;
        this.dayEarlyClosures = builder.dayEarlyClosures;
        this.dayAbsences = builder.dayAbsences;
        this.dayNonWorkings = builder.dayNonWorkings;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * DayPlan.
     */
    public ArrayList<DayPlanPeriod> getDayPlanPeriods() {
        return dayPlanPeriods;
    }

    public void setDayPlanPeriods(ArrayList<DayPlanPeriod> dayPlanPeriods) {
        this.dayPlanPeriods = dayPlanPeriods;
    }

    public ArrayList<DayMeal> getDayMeals() {
        return dayMeals;
    }

    public void setDayMeals(ArrayList<DayMeal> dayMeals) {
        this.dayMeals = dayMeals;
    }

    public ArrayList<DayBirthday> getDayBirthdays() {
        return dayBirthdays;
    }

    public void setDayBirthdays(ArrayList<DayBirthday> dayBirthdays) {
        this.dayBirthdays = dayBirthdays;
    }

    /**
     * Returns the stored flag directly. Nothing records whether the builder set it, so false
     * covers both no offer and no value provided.
     */
    public boolean hasOffer() {
        return hasOffer;
    }

    public void setHasOffer(boolean hasOffer) {
        this.hasOffer = hasOffer;
    }

    public ArrayList<DayEarlyClosure> getDayEarlyClosures() {
        return dayEarlyClosures;
    }

    public void setDayEarlyClosures(ArrayList<DayEarlyClosure> dayEarlyClosures) {
        this.dayEarlyClosures = dayEarlyClosures;
    }

    public ArrayList<DayAbsence> getDayAbsences() {
        return dayAbsences;
    }

    public void setDayAbsences(ArrayList<DayAbsence> dayAbsences) {
        this.dayAbsences = dayAbsences;
    }

    public ArrayList<DayNonWorking> getDayNonWorkings() {
        return dayNonWorkings;
    }

    public void setDayNonWorkings(ArrayList<DayNonWorking> dayNonWorkings) {
        this.dayNonWorkings = dayNonWorkings;
    }

    public static class DayPlanBuilder {

        /**
         * The date is final on the builder because it is supplied once through the constructor.
         * Every other field starts as null, or false for hasOffer.
         */
        private final LocalDate date;
        private ArrayList<DayPlanPeriod> dayPlanPeriods;
        private ArrayList<DayMeal> dayMeals;
        private ArrayList<DayBirthday> dayBirthdays;
        private boolean hasOffer;
        private ArrayList<DayEarlyClosure> dayEarlyClosures;
        private ArrayList<DayAbsence> dayAbsences;
        private ArrayList<DayNonWorking> dayNonWorkings;

        /**
         * A null date is accepted and carried into the built DayPlan unchanged.
         */
        public DayPlanBuilder(LocalDate date) {
            this.date = date;
        }

        public DayPlanBuilder dayPlanPeriods(ArrayList<DayPlanPeriod> dayPlanPeriods) {
            this.dayPlanPeriods = dayPlanPeriods;
            return this;
        }

        public DayPlanBuilder dayMeals(ArrayList<DayMeal> dayMeals) {
            this.dayMeals = dayMeals;
            return this;
        }

        public DayPlanBuilder dayBirthdays(ArrayList<DayBirthday> dayBirthdays) {
            this.dayBirthdays = dayBirthdays;
            return this;
        }

        public DayPlanBuilder hasOffer(boolean hasOffer) {
            this.hasOffer = hasOffer;
            return this;
        }

        public DayPlanBuilder dayEarlyClosures(ArrayList<DayEarlyClosure> dayEarlyClosures) {
            this.dayEarlyClosures = dayEarlyClosures;
            return this;
        }

        public DayPlanBuilder dayAbsences(ArrayList<DayAbsence> dayAbsences) {
            this.dayAbsences = dayAbsences;
            return this;
        }

        public DayPlanBuilder dayNonWorkings(ArrayList<DayNonWorking> dayNonWorkings) {
            this.dayNonWorkings = dayNonWorkings;
            return this;
        }

        /**
         * Each call builds a fresh DayPlan, but it shares the same list objects with any earlier
         * plan from this builder, so editing a list affects both.
         */
        public DayPlan build() {
            return new DayPlan(this);
        }

    }

}
