/*
 * Records one child's absence: the child, the reason, a start and end date and a list of integer
 * ids. Instances come from the nested AbsenceBuilder. Its constructor fixes the child and reason,
 * its chained setters add the optional dates and ids, and build() hands the builder to the public
 * constructor, which copies each builder field across. After that, plain setters can change any
 * field.
 */
package no.ralmetix.vigilo.api.library.models;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Model - Child absence data.
 */
public class Absence {

    private Child child;
    private AbsenceReason reason;
    private LocalDate startDate;
    /**
     * The constructor overwrites this null initializer, so endDate ends up null only when the
     * builder's endDate(...) was never called.
     */
    private LocalDate endDate = null;
    private ArrayList<Integer> systemIds;

    public Absence(AbsenceBuilder builder) {
        this.child = builder.child;
        this.reason = builder.reason;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        // The list is assigned by reference, so later changes made to it by whoever built it show
        // through getSystemIds().
        this.systemIds = builder.systemIds;
    }

    public Child getChild() {
        return child;
    }

    public void setChild(Child child) {
        this.child = child;
    }

    public AbsenceReason getReason() {
        return reason;
    }

    public void setReason(AbsenceReason reason) {
        this.reason = reason;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public ArrayList<Integer> getSystemIds() {
        return systemIds;
    }

    public void setSystemIds(ArrayList<Integer> systemIds) {
        this.systemIds = systemIds;
    }

    public static class AbsenceBuilder {

        private final Child child;
        private final AbsenceReason reason;
        private LocalDate startDate;
        private LocalDate endDate;
        private ArrayList<Integer> systemIds;

        public AbsenceBuilder(Child child, AbsenceReason reason) {
            this.child = child;
            this.reason = reason;
        }

        public AbsenceBuilder startDate(LocalDate startDate) {
            this.startDate = startDate;
            return this;
        }

        public AbsenceBuilder endDate(LocalDate endDate) {
            this.endDate = endDate;
            return this;
        }

        public AbsenceBuilder systemIds(ArrayList<Integer> systemIds) {
            this.systemIds = systemIds;
            return this;
        }

        public Absence build() {
            return new Absence(this);
        }

    }
}
