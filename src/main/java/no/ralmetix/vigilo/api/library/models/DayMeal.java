/*
 * Describes one meal in a day: a name, start and end times and a menu. DayMealBuilder takes the
 * two times in its constructor and the name and menu through chained setters. build() passes the
 * builder to the public constructor, which copies all four fields.
 */
package no.ralmetix.vigilo.api.library.models;

import org.joda.time.LocalDateTime;

/**
 * Model - Meal data being part of a {@link DayPlan}.
 *
 * @see DayPlan
 * @see DayMealMenu
 */
public class DayMeal {

    /**
     * Name of the meal.
     * e.g. Breakfast
     */
    private String name;

    /**
     * Start time for the meal.
     */
    private LocalDateTime startTime;

    /**
     * End time for the meal.
     */
    private LocalDateTime endTime;

    /**
     * Menu details.
     */
    private DayMealMenu dayMealMenu;


    /**
     * The builder's values are taken as given, so a meal can be built with null times or with an
     * end time before its start time.
     */
    public DayMeal(DayMealBuilder builder) {
        this.name = builder.name;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.dayMealMenu = builder.dayMealMenu;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public DayMealMenu getDayMealMenu() {
        return dayMealMenu;
    }

    public void setDayMealMenu(DayMealMenu dayMealMenu) {
        this.dayMealMenu = dayMealMenu;
    }

    public static class DayMealBuilder {

        private final LocalDateTime startTime;
        private final LocalDateTime endTime;
        private String name;
        private DayMealMenu dayMealMenu;

        /**
         * Both times must be supplied here and are final on the builder. The name and menu stay
         * null unless their setters are called.
         */
        public DayMealBuilder(LocalDateTime startTime, LocalDateTime endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public DayMealBuilder name(String name) {
            this.name = name;
            return this;
        }

        public DayMealBuilder dayMealMenu(DayMealMenu dayMealMenu) {
            this.dayMealMenu = dayMealMenu;
            return this;
        }

        /**
         * Each call creates a new DayMeal from the builder's current values, so one builder can
         * produce several meals.
         */
        public DayMeal build() {
            return new DayMeal(this);
        }

    }

}
