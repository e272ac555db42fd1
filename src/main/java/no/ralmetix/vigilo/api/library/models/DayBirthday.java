package no.ralmetix.vigilo.api.library.models;

/**
 * Model - Birthday information being part of a {@link DayPlan}.
 *
 * @see DayPlan
 */
public class DayBirthday {

    /**
     * Name of the child who have birthday
     */
    private String childName;

    /**
     * Age child turns that day.
     * e.g. '3' for three years old
     */
    private int years;

    public DayBirthday(DayBirthdayBuilder builder) {
        this.childName = builder.childName;
        this.years = builder.years;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public int getYears() {
        return years;
    }

    public void setYears(int years) {
        this.years = years;
    }

    public static class DayBirthdayBuilder {

        private final String childName;
        /**
         * years stays 0 when years() is not called, which reads as age zero.
         */
        private int years;

        /**
         * The child name is required up front and kept as given, including null.
         */
        public DayBirthdayBuilder(String childName) {
            this.childName = childName;
        }

        public DayBirthdayBuilder years(int years) {
            this.years = years;
            return this;
        }

        public DayBirthday build() {
            return new DayBirthday(this);
        }

    }

}
