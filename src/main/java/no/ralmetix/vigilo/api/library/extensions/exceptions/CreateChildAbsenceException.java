package no.ralmetix.vigilo.api.library.extensions.exceptions;

import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.enums.AbsenceExceptionType;

/**
 * Exception thrown while trying to register child absences.
 * Contains variety of helper fields.
 */
public class CreateChildAbsenceException extends Exception {

    /** Absence exception type. */
    private AbsenceExceptionType type;
    /** Child the absence was registered for. */
    private Child child;
    /** Registration date. */
    private String registrationDate;
    /** Minimum holiday date allowed. */
    private String holidayMinDate;
    /** Maximum holiday date allowed. */
    private String holidayMaxDate;

    /**
     * Gets registrations date.
     *
     * @return Registrations date in String format.
     */
    public String getRegistrationDate() {
        // All detail fields start as null and are filled only through their setters after
        // construction.
        return registrationDate;
    }

    /**
     * Sets registrations date.
     *
     * @param registrationDate Registration date in string format.
     */
    public void setRegistrationDate(String registrationDate) {
        // Stored as given; no date format is checked here.
        this.registrationDate = registrationDate;
    }

    /**
     * Gets absence exception.
     *
     * @return Absence exception type.
     */
    public AbsenceExceptionType getType() {
        // Null unless setType was called.
        return type;
    }

    /**
     * Sets type of absence exception.
     *
     * @param type Absence exception type.
     */
    public void setType(AbsenceExceptionType type) {
        // Callers use this to tell which absence rule was broken.
        this.type = type;
    }

    /**
     * Get child.
     *
     * @return Child the absence was registered for.
     */
    public Child getChild() {
        // Null unless setChild was called.
        return child;
    }

    /**
     * Set child.
     *
     * @param child Child the absence was registered for.
     */
    public void setChild(Child child) {
        // The child is stored as a reference.
        this.child = child;
    }

    /**
     * Get upper vacation date limit.
     *
     * @return Maximum vacation date allowed.
     */
    public String getHolidayMaxDate() {
        // Kept as a string exactly as set; null until assigned.
        return holidayMaxDate;
    }

    /**
     * Set upper vacation date limit.
     *
     * @param holidayMaxDate Maximum vacation date allowed.
     */
    public void setHolidayMaxDate(String holidayMaxDate) {
        // Stored without parsing or comparing against the minimum date.
        this.holidayMaxDate = holidayMaxDate;
    }

    /**
     * Get lower vacation date limit.
     *
     * @return Minimum vacation date allowed.
     */
    public String getHolidayMinDate() {
        // Kept as a string exactly as set; null until assigned.
        return holidayMinDate;
    }

    /**
     * Set lower vacation date limit.
     *
     * @param holidayMinDate Minimum vacation date allowed.
     */
    public void setHolidayMinDate(String holidayMinDate) {
        // Stored without parsing or comparing against the maximum date.
        this.holidayMinDate = holidayMinDate;
    }

    /**
     * Constructor.
     *
     * @param detailMessage Error message.
     */
    public CreateChildAbsenceException(String detailMessage) {
        // Only the message is set here; the detail fields stay null until their setters are
        // called.
        super(detailMessage);
    }
}
