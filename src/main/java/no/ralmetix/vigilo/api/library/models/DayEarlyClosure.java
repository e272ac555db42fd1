/*
 * Built in code rather than by Gson. A DayEarlyClosureBuilder takes the required name and
 * optionally the opening and closing times, and build copies them into an object with no setters.
 * A closure therefore never changes after it is made.
 */
package no.ralmetix.vigilo.api.library.models;

import org.joda.time.LocalDateTime;

/**
 * Model - Early closure (part time day) being part of a {@link DayPlan}.
 *
 * @see DayPlan
 */
public class DayEarlyClosure {

    /**
     * Description of the closure.
     */
    private String name;

    private LocalDateTime openingTime;

    private LocalDateTime closingTime;

    /**
     * Takes every value from the builder. It is public, so it can also be called with a builder
     * directly instead of through build.
     */
    public DayEarlyClosure(DayEarlyClosureBuilder builder) {
        this.name = builder.name;
        this.openingTime = builder.openingTime;
        this.closingTime = builder.closingTime;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the server gave no opening time.
     */
    public LocalDateTime getOpeningTime() {
        return openingTime;
    }

    /**
     * Null when the server gave no closing time.
     */
    public LocalDateTime getClosingTime() {
        return closingTime;
    }

    public static class DayEarlyClosureBuilder {

        private final String name;
        private LocalDateTime openingTime;
        private LocalDateTime closingTime;

        /**
         * The name is the only required value, so it is fixed here. Times that are never set stay
         * null in the built closure.
         */
        public DayEarlyClosureBuilder(String name) {
            this.name = name;
        }

        public DayEarlyClosureBuilder openingTime(LocalDateTime openingTime) {
            this.openingTime = openingTime;
            return this;
        }

        public DayEarlyClosureBuilder closingTime(LocalDateTime closingTime) {
            this.closingTime = closingTime;
            return this;
        }

        public DayEarlyClosure build() {
            return new DayEarlyClosure(this);
        }
    }
}
