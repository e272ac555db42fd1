/*
 * Value key for one child's week plan. A WeekPlanKeyBuilder takes the child id first, then the
 * year and week, and build returns a key whose fields never change. Because equals and hashCode
 * compare the same three ints, the key works in hash-based maps and sets.
 */
package no.ralmetix.vigilo.api.library.models.keys;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Identifies the week plan of one child in one ISO week. Equality and hash use all three fields,
 * so keys built apart for the same child and week are one entry of a set.
 */
public class WeekPlanKey {
    private final int childId;
    private final int year;
    private final int week;

    public WeekPlanKey(WeekPlanKeyBuilder builder) {
        this.childId = builder.childId;
        this.year = builder.year;
        this.week = builder.week;
    }

    public int getChildId() {
        return childId;
    }

    public int getYear() {
        return year;
    }

    /**
     * ISO week of the year.
     */
    public int getWeek() {
        return week;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires non-zero odd seeds such as 17 and 31. Equal keys always get
        // equal hashes, since both methods use the same fields.
        return new HashCodeBuilder(17, 31).
                append(childId).
                append(year).
                append(week).
                toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof WeekPlanKey)) {
            return false;
        }
        WeekPlanKey rhs = (WeekPlanKey) obj;
        return new EqualsBuilder().
                append(childId, rhs.childId).
                append(year, rhs.year).
                append(week, rhs.week).
                isEquals();
    }

    public static class WeekPlanKeyBuilder {
        private final int childId;
        private int year;
        private int week;

        /**
         * A year or week that is never set stays 0. Two keys built without them for the same child
         * are therefore equal.
         */
        public WeekPlanKeyBuilder(int childId) {
            this.childId = childId;
        }

        public WeekPlanKeyBuilder year(int year) {
            this.year = year;
            return this;
        }

        public WeekPlanKeyBuilder week(int week) {
            this.week = week;
            return this;
        }

        public WeekPlanKey build() {
            return new WeekPlanKey(this);
        }
    }
}
